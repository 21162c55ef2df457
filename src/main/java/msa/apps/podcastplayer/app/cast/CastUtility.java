/*
 * Builds cast media descriptions for podcast episodes and radio streams, and opens the cast
 * controller screen with them. loadRemoteMedia is the entry point: it looks up the episode or
 * radio record in DbManager by the given id and turns it into a MediaInfo through
 * buildEpisodeMediaInfo or buildRadioMediaInfo. It then hands the MediaInfo to startCastActivity,
 * which converts it to a Bundle, and launchCastActivity starts VideoCastControllerActivity with
 * that Bundle as an extra. getCastManager creates the cast manager once and keeps it in a static
 * field shared by every caller.
 */
package msa.apps.podcastplayer.app.cast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.ab;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.i;
import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.MediaItem;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.media.MediaType;

/**
 * Cast utility class
 *
 */
public class CastUtility {

    /**
     * Null until the first getCastManager call, then kept and returned for the life of the
     * process.
     */
    private static i castManager = null;
    /**
     * Read from the app_id string resource, only when the manager is first created.
     */
    private static String appId = null;

    /**
     * Returns the shared cast manager, initializing it on first use
     *
     */
    public static i getCastManager(Context context) {
        // Only the first call creates and configures the manager. It passes the application
        // context so the static field never holds an activity.
        if (castManager == null) {
            appId = context.getString(R.string.app_id);
            castManager = i.a(context.getApplicationContext(),
                    appId,
                    VideoCastControllerActivity.class,
                    null);
            castManager.d(0.05);
            castManager.d(31);
        }
        // These two calls run on every getCastManager call, including calls that return the
        // existing manager, so their settings are applied again each time.
        castManager.c(true);
        castManager.v().a("ccl-start-cast-activity", Boolean.valueOf(true));
        return castManager;
    }

    /**
     * Build the media info of a podcast episode
     *
     * @param episode
     */
    public static MediaInfo buildEpisodeMediaInfo(final FeedEpisode episode) {

        // The episode's uuid is the key for both lookups below: the episode info and the podcast
        // image.
        MediaMetadata mediaMetadata = new MediaMetadata(1);
        final String channelUrl = episode.getUuid();
        // The lookup result is used without a null check, so a missing record throws here.
        // loadRemoteMedia catches that exception and casts nothing.
        final MediaItem channel = msa.apps.podcastplayer.database.DbManager.INSTANCE.categoryTable.findEpisodeInfo(channelUrl);
        mediaMetadata.a("com.google.android.gms.cast.metadata.SUBTITLE", channel.getTitle());
        mediaMetadata.a("com.google.android.gms.cast.metadata.TITLE", channel.getLocalPath());
        mediaMetadata.a("com.google.android.gms.cast.metadata.STUDIO", channel.getUrl());

        final String imageUrl = msa.apps.podcastplayer.database.DbManager.INSTANCE.podTable.getImage(channelUrl);

        // Any exception while adding artwork is printed and ignored, so the MediaInfo is still
        // built, only without images.
        try {
            mediaMetadata.a(new WebImage(Uri.parse(imageUrl)));
            mediaMetadata.a(new WebImage(Uri.parse(imageUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The builder gets the episode's file name as its first argument, followed by the "video"
        // or "audio" string from getMediaType and the metadata filled in above.
        return new ab(episode.getFileName()).a(1).a(getMediaType(episode)).a(mediaMetadata).a();
    }

    /**
     * Build the media info of a radio stream
     *
     * @param channel
     * @param url
     */
    public static MediaInfo buildRadioMediaInfo(Podcast channel, String url) {
        MediaMetadata musicMetadata = new MediaMetadata(0);
        channel.getFeedUrl();
        String title = channel.getTitlePrefix();
        String subtitle = channel.getTitleSuffix();
        // A missing title suffix falls back to the title prefix. For example, prefix "Station A"
        // with a null suffix shows "Station A" as both the title and the subtitle.
        if (subtitle == null)
            subtitle = title;
        musicMetadata.a("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
        musicMetadata.a("com.google.android.gms.cast.metadata.TITLE", title);
        musicMetadata.a("com.google.android.gms.cast.metadata.STUDIO", channel.getLink());

        final String imageUrl = channel.getImageUrl();
        try {
            musicMetadata.a(new WebImage(Uri.parse(imageUrl)));
            musicMetadata.a(new WebImage(Uri.parse(imageUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stream address is the url argument, not a field of the podcast record, and the
        // content type is always "audio".
        return new ab(url).a(2).a("audio").a(musicMetadata).a();
    }

    /**
     * Get podcast media type
     *
     * @param episode
     */
    public static String getMediaType(FeedEpisode episode) {
        // Only MediaType.VIDEO maps to "video". Every other value, including null, gives "audio".
        return episode.getMediaType() == MediaType.VIDEO ? "video" : "audio";
    }

    /**
     * Load remote media
     *
     * @param context
     * @param startWith
     * @param startPosition
     * @param autoPlay
     * @param paramMediaSourceType
     */
    public static void loadRemoteMedia(Context context, String startWith, int startPosition, boolean autoPlay, MediaSourceType paramMediaSourceType) {

        // A null id does nothing: there is no lookup and no activity start.
        if (startWith != null) {
            MediaInfo mediaInfo = null;
            // Any source type other than PODCAST, including null, takes the radio branch.
            if (paramMediaSourceType == MediaSourceType.PODCAST) {
                try {
                    // The lookup and the build share one try block, so a missing episode or any
                    // other failure leaves mediaInfo null and nothing is launched.
                    final FeedEpisode episode = DbManager.INSTANCE.episodeTable.getEpisode(startWith);
                    mediaInfo = buildEpisodeMediaInfo(episode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Podcast radio = DbManager.INSTANCE.categoryTable.findByPoduuid(startWith);
                    // The radio stream url comes from the saved player preferences, not from the
                    // record found above.
                    final PlayerPreferences playerPref = PlayerPreferences.load(context);
                    Log.d("CastUtility", "loadRemoteMedia radio url: " + playerPref.getNowPlayingFileUrl());
                    mediaInfo = buildRadioMediaInfo(radio, playerPref.getNowPlayingFileUrl());
                    // Radio always starts at position 0, whatever position the caller passed.
                    startPosition = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mediaInfo != null) {
                startCastActivity(context, mediaInfo, startPosition, autoPlay);
            }
        }
    }

    /**
     * Start cast activity
     *
     * @param context
     * @param mediaInfo
     * @param startPoint
     * @param shouldStart
     */
    private static void startCastActivity(Context context, MediaInfo mediaInfo,
                                          int startPoint, boolean shouldStart) {
        // The MediaInfo goes through the library's a.d.a helper, and its Bundle result becomes the
        // "media" extra.
        launchCastActivity(context, com.google.android.libraries.cast.companionlibrary.a.d.a(mediaInfo), startPoint,
                shouldStart);
    }

    /**
     * Launch cast activity
     *
     * @param context
     * @param mediaWrapper
     * @param startPoint
     * @param shouldStart
     */
    private static void launchCastActivity(Context context, Bundle mediaWrapper,
                                           int startPoint, boolean shouldStart) {
        Intent vci = new Intent(context, VideoCastControllerActivity.class);
        // The extra keys "media", "startPoint" and "shouldStart" travel in the intent extras,
        // which the controller activity passes whole to k.a.
        vci.putExtra("media", mediaWrapper);
        vci.putExtra("startPoint", startPoint);
        vci.putExtra("shouldStart", shouldStart);
        // NEW_TASK allows starting from a non-activity context. SINGLE_TOP with CLEAR_TOP reuses
        // an existing instance and removes the activities above it, instead of stacking a second
        // copy.
        vci.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(vci);
    }
}
