/*
 * Platform MediaPlayer subclass that adds the MediaPlayerApi extras. It never reports buffering,
 * keeps a loop flag for callers, and changes playback speed through PlaybackParams when the OS
 * version allows.
 */
package msa.apps.podcastplayer.app.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import msa.apps.podcastplayer.util.DebugLog;

/**
 * MediaPlayer class
 *
 */
public class PodcastMediaPlayer extends MediaPlayer implements MediaPlayerApi {

    /**
     * Only stored and returned; it does not change the platform player's own looping.
     */
    private boolean loopEnabled = false;

    public PodcastMediaPlayer() {
        super();
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public boolean isLoopEnabled() {
        return this.loopEnabled;
    }

    @Override
    public void setLoopEnabled(boolean loop) {
        this.loopEnabled = loop;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        // Before API 23 a speed change is only logged. From API 23 on, an IllegalStateException
        // from setPlaybackParams is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams params = new PlaybackParams().allowDefaults();
            params.setSpeed(speed);
            try {
                this.setPlaybackParams(params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.debug("setPlaybackSpeed is not supported yet!");
        }
    }

}
