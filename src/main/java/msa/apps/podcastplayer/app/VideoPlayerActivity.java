/*
 * Activity that builds its view tree in code and plays the stored now-playing item. Static methods
 * let other components pause, resume, stop or query whichever instance is current. The static
 * current field links them: onCreate and onResume set it, and onDestroy clears it only if it still
 * points at this instance. Every static entry point copies current into a local and posts its work
 * to that instance's Handler. loadItem runs last in onCreate, after views and listeners exist, and
 * saveProgress writes the position to the episode table on pause, new intent, external pause and
 * stop.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdSize;
import com.sydevex.app.R;
import com.google.android.gms.ads.AdView;
import com.google.android.libraries.cast.companionlibrary.cast.i;

import java.util.Timer;

import msa.apps.podcastplayer.app.cast.CastUtility;
import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.audio.MediaItemLoader;
import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.settings.AdRequestFactory;
import msa.apps.podcastplayer.util.FileUtils;
import podcast.widget.video.MediaController;
import podcast.widget.video.MsaVideoView;
import podcast.widget.video.SourceType;

/**
 * Plays the now-playing video episode (PlayerPreferences) in an MsaVideoView with its
 * MediaController. PodcastPlayer reaches the visible instance through the static methods; the
 * position is saved per episode as for audio, and the end of the video advances the playlist.
 * Without the no-ad licence (extra hasNoAdLicense) a banner is shown.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    /**
     * Instance the static calls act on, or null when none is alive. It is written only in
     * lifecycle callbacks.
     */
    private static VideoPlayerActivity current;
    /**
     * volatile because isVideoReady may be read from other threads. It is false from the start of
     * loadItem until stopVideo runs or the current instance is destroyed.
     */
    private static volatile boolean videoReady = true;
    /**
     * Static, so it outlives a single instance. saveProgress uses it to decide which episode a
     * position belongs to.
     */
    static PlayerPreferences currentItem;
    /** Set while the controls are hidden (VideoStateListener flips it). */
    static boolean controlsShown = false;
    /**
     * Static copy of the isVideoFullScreen preference, read in onCreate and checked by
     * hideSystemUi.
     */
    static boolean fullScreen = false;

    /**
     * Created with the activity on the main thread, so runnables posted by the static methods run
     * on that thread.
     */
    final Handler handler = new Handler();
    MsaVideoView player;
    int playbackPosition = 0;
    private MediaController mediaController;
    /**
     * Pending auto-hide for the controls. At most one exists, because setControlsVisible cancels
     * the old one first.
     */
    private Timer hideTimer;
    private i castManager;
    private VideoCastListener castListener;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before the views are built so that applyFullscreen below can apply the stored
        // choice.
        fullScreen = prefs.getBoolean("isVideoFullScreen", false);

        // FrameLayout draws children in the order added: the video first, then the controller over
        // it, then the optional banner at the top edge.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        player = new MsaVideoView(this);
        root.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaController = new MediaController(this);
        root.addView(mediaController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The banner is built only when the extra is absent or false. Otherwise adView stays null,
        // which is why every later adView call is null-checked.
        if (!getIntent().getBooleanExtra("hasNoAdLicense", false)) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            // The banner unit of the main screen (layout main_content).
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            adView.loadAd(AdRequestFactory.buildAdRequest());
        }
        setContentView(root);

        player.setMediaController(mediaController);
        mediaController.setControlVisibilityListener(new VideoStateListener(this));
        player.setOnTouchListener(new VideoTouchListener(this));
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marks the episode played and plays the next one, as for audio.
                PodcastPlayer.getInstance().finishTrack(false);
            }
        });
        ImageButton fullscreenButton = mediaController.getFullscreenButton();
        fullscreenButton.setOnClickListener(new FullscreenToggleListener(this, prefs, fullscreenButton));
        // Applies the stored mode once at start. Later changes go through FullscreenToggleListener
        // with the same button.
        applyFullscreen(fullscreenButton, fullScreen);

        castManager = CastUtility.getCastManager(this);
        castListener = new VideoCastListener(this);
        // Set before loadItem, so static calls made while the item loads find this instance.
        current = this;
        loadItem();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the latest intent.
        setIntent(intent);
        // The old item's position is saved first, because loadItem replaces currentItem, which
        // saveProgress reads.
        saveProgress();
        loadItem();
    }

    /** Opens the saved now-playing item at its saved position: the file if present, else its stream. */
    private void loadItem() {
        currentItem = PlayerPreferences.load(this);
        // No stored item means nothing to play, so the activity closes without touching the
        // player.
        if (currentItem == null) {
            finish();
            return;
        }
        PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
        if (!podcastPlayer.hasContext()) {
            // The application context is given rather than the activity, so the shared player
            // holds no reference to this activity.
            podcastPlayer.setContext(getApplicationContext());
        }
        // An episode already set on PodcastPlayer is kept. currentItem is assigned only when the
        // player has none.
        if (podcastPlayer.getEpisode() == null) {
            podcastPlayer.setEpisode(currentItem);
        }
        String url = currentItem.getNowPlayingFileUrl();
        // A missing path, or a file that no longer exists, falls back to the stream URL only if
        // checkNetworkAllowed passes; otherwise the activity closes. The check receives the local
        // url, which may be null here.
        if (url == null || !FileUtils.fileExists(url)) {
            if (!MediaItemLoader.checkNetworkAllowed(this, url)) {
                finish();
                return;
            }
            url = currentItem.getStreamUrl();
        }
        videoReady = false;
        // The start position is the value PodcastPlayer.getDurationMs returns for the item's
        // now-playing uuid. It is applied before the URI is set and playback starts.
        player.setCurrentPosition(podcastPlayer.getDurationMs(currentItem.getNowPlayingUuid()));
        player.setVideoUri(Uri.parse(url));
        player.start();
        // PLAYING is posted right after start is called, without waiting for the video to be
        // prepared.
        podcastPlayer.postState(PlayerState.PLAYING);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims current, since another instance may have taken it while this one was paused.
        current = this;
        if (adView != null) {
            adView.resume();
        }
        castManager.a(castListener);
        castManager.c();
    }

    @Override
    protected void onPause() {
        // The position is saved first, while the player still holds it.
        saveProgress();
        castManager.b(castListener);
        castManager.d();
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending hide from running against this destroyed instance.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (adView != null) {
            adView.destroy();
        }
        player.release();
        // Only the instance still registered resets the shared state. An older instance destroyed
        // after a newer one took over leaves it untouched.
        if (current == this) {
            current = null;
            videoReady = true;
        }
        super.onDestroy();
    }

    /** Saves the position and percent of a podcast episode, as PodcastPlayer does for audio. */
    private void saveProgress() {
        if (currentItem == null || !currentItem.isNowPlayingPod()) {
            return;
        }
        int position = player.getPosition();
        int videoDuration = player.getVideoDuration();
        // A position of 0 is never written, so a zero position leaves the stored one unchanged.
        if (position > 0) {
            // The product is computed in long because 100 × position overflows int once position
            // passes about 21,474,836. For example, 30,000 of 120,000 gives 25. A duration of 0
            // gives 0 instead of dividing by zero.
            int percent = videoDuration > 0 ? (int) (100L * position / videoDuration) : 0;
            DbManager.INSTANCE.episodeTable.setPlayed(currentItem.getNowPlayingUuid(), position, percent);
        }
    }

    int getSeekPosition() {
        return player.getPosition();
    }

    /** After a cast hand-off: REMOTE while a cast device is connected, else LOCAL. */
    void updateCastState() {
        // A null castManager always gives LOCAL. REMOTE requires castManager.g() to return true.
        setSourceType(castManager != null && castManager.g() ? SourceType.REMOTE : SourceType.LOCAL);
    }

    /** Playing on the cast device pauses the local video. */
    void setSourceType(SourceType sourceType) {
        // The service is told first. Only REMOTE pauses the local video; switching back to LOCAL
        // does not restart it.
        PlayBackService.setSourceType(sourceType);
        if (sourceType == SourceType.REMOTE) {
            player.pause();
        }
    }

    /** Shown controls are hidden again by a PlaybackTimerTask after 3 s. */
    void setControlsVisible(boolean visible) {
        // An earlier timer is cancelled first, so each show restarts the 3000 ms countdown instead
        // of stacking several hides.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (visible) {
            mediaController.show(0);
            hideTimer = new Timer();
            hideTimer.schedule(new PlaybackTimerTask(this), 3000);
        } else {
            mediaController.hide();
        }
    }

    /**
     * Keeps the window flag, the video view and the button's selected state in agreement. The
     * parameter shadows the static fullScreen, which this method never writes.
     */
    void applyFullscreen(ImageButton button, boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        player.setFullscreen(fullScreen);
        button.setSelected(fullScreen);
    }

    /** In full screen the system bars go away with the controls. */
    static void hideSystemUi(Context context) {
        // context is not used. Only the current instance's window changes, and nothing happens
        // outside full screen.
        if (current != null && fullScreen) {
            current.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /** Shows the system bars with the controls, or dims them while the controls are hidden. */
    static void updatePlayback(Context context, boolean showSystemUi, boolean lowProfile) {
        if (current == null) {
            return;
        }
        View decor = current.getWindow().getDecorView();
        // showSystemUi takes priority over lowProfile, and with both false nothing changes.
        // LOW_PROFILE is ORed into the existing flags so other bits stay set.
        if (showSystemUi) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (lowProfile) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /** The reason is kept with the player's; notify also reports the paused state. */
    static void setPaused(VideoPlayerActivity activity, boolean notify, PauseReason pauseReason) {
        // The reason is recorded before pausing, and progress is saved after pausing. With notify
        // false, no PAUSED state is posted.
        PodcastPlayer.getInstance().addPauseReason(pauseReason);
        activity.player.pause();
        activity.saveProgress();
        if (notify) {
            PodcastPlayer.getInstance().postState(PlayerState.PAUSED);
        }
    }

    public static void pauseVideo(Context context, final boolean notify, final PauseReason pauseReason) {
        // current is copied once, so the posted runnable acts on the same instance even if current
        // changes before it runs. With no instance the call does nothing.
        final VideoPlayerActivity activity = current;
        if (activity != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    setPaused(activity, notify, pauseReason);
                }
            });
        }
    }

    /** Resumes the visible video, or opens the activity on the now-playing item. */
    public static void startVideo(Context context) {
        final VideoPlayerActivity activity = current;
        if (activity != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.player.start();
                    PodcastPlayer.getInstance().postState(PlayerState.PLAYING);
                }
            });
        } else {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            // NEW_TASK lets a non-activity context start the activity. SINGLE_TOP delivers the
            // intent to onNewIntent when the activity is already on top, instead of creating a
            // second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /** Saves the position, releases the player and closes the activity. */
    public static void stopVideo(Context context) {
        final VideoPlayerActivity activity = current;
        if (activity != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.saveProgress();
                    activity.player.release();
                    // Reset here as well as in onDestroy, because finish only schedules
                    // destruction and the flag must be correct before then.
                    videoReady = true;
                    activity.finish();
                }
            });
        }
    }

    public static boolean isVideoPlaying() {
        // Read into a local so the null check and the isPlaying call see the same instance.
        VideoPlayerActivity activity = current;
        return activity != null && activity.player.isPlaying();
    }

    /** True while no video is loaded, e.g. once stopVideo released the last one. */
    public static boolean isVideoReady() {
        return videoReady;
    }
}
