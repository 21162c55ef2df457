/*
 * Reacts to callbacks from the cast companion library for the now-playing screen, moving playback
 * between the phone and a cast device. One callback hands the current episode to the remote
 * device. Two others switch the owner, or the playback service, back to local output. Another
 * copies the cast manager's media info into the owner.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;

import com.google.android.gms.cast.ApplicationMetadata;

import msa.apps.podcastplayer.app.cast.CastUtility;
import msa.apps.podcastplayer.app.cast.MediaSourceType;
import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import podcast.widget.video.SourceType;

class CastCallbacks extends com.google.android.libraries.cast.companionlibrary.cast.a.d {
    final NowPlayingFragment owner;
    CastCallbacks(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void a(final ApplicationMetadata applicationMetadata, final String sessionId, final boolean wasLaunched) {
        final PodcastPlayer player = PodcastPlayer.getInstance();
        // If the player has no episode yet, it is restored from the saved PlayerPreferences, so
        // getEpisode() below returns one.
        if (player.getEpisode() == null) {
            final Context context = owner.getContext();
            final PlayerPreferences pref = PlayerPreferences.load(context);
            player.setEpisode(pref);
        }

        final String uuid = player.getEpisode().getNowPlayingUuid();
        // The value from getDurationMs for this episode is what loadRemoteMedia receives as its
        // start position.
        final int positionMs = player.getDurationMs(uuid);

        // Local playback is paused with PAUSED_BY_USER before the remote load, so only one device
        // keeps playing.
        if (player.isActuallyPlaying()) {
            player.pauseWithReason(false, PauseReason.PAUSED_BY_USER);
        }

        // From now on play goes to the cast device rather than stopping the cast session.
        owner.playSource(SourceType.REMOTE);
        // If the remote load fails, the error is swallowed and the source stays set to REMOTE.
        try {
            CastUtility.loadRemoteMedia(owner.getContext(), uuid, positionMs, true, MediaSourceType.PODCAST);
        }
        catch (final Exception e) {

        }
    }

    @Override
    public void a(final int i) {

    }

    @Override
    public void e(final int i) {
        owner.playSource(SourceType.LOCAL);
    }

    @Override
    public void b() {
        // This sets the source type on the playback service, not on the owner.
        PlayBackService.setSourceType(SourceType.LOCAL);
    }

    @Override
    public void c() {

    }

    @Override
    public void a(final int i, final int i2) {

    }

    @Override
    public void d() {
        try {
            // If this read fails, owner.mediaInfo keeps its previous value.
            owner.mediaInfo = owner.castManager.F();
        }
        catch (final Exception e) {

        }
    }
}
