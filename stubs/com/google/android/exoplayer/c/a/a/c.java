// Stand-in for the ExoPlayer-1 player wrapper (obfuscated as com.google.android.exoplayer.c.a.a.c; not
// served), extended by the app's ExoMediaPlayer. It hands on to android.media.MediaPlayer and reports to
// its h listener with the ExoPlayer-1 states: 1 idle, 2 preparing, 4 ready, 5 ended.
package com.google.android.exoplayer.c.a.a;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays through android.media.MediaPlayer, so state 3 is never reported here, unlike ExoPlayer,
 * which reports buffering as state 3.
 */
public class c {
    private final MediaPlayer player = new MediaPlayer();
    private b_2 builder;
    private h listener;
    private boolean playWhenReady;
    private int state = 1;

    public c(b_2 builder) {
        this.builder = builder;
        player.setOnPreparedListener(mp -> {
            if (playWhenReady) {
                player.start();
            }
            setState(4);
        });
        player.setOnCompletionListener(mp -> setState(5));
        player.setOnErrorListener((mp, what, extra) -> {
            player.reset();
            state = 1;
            if (listener != null) {
                listener.a(new Exception("MediaPlayer error " + what + ", " + extra));
            }
            return true;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) {
                listener.a(width, height, 1f);
            }
        });
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.a_(playWhenReady, newState);
            }
        }
    }

    public void a(h listener) {
        this.listener = listener;
    }

    /** New source; the next c() prepares it. */
    public void a(b_2 builder) {
        this.builder = builder;
        player.reset();
        setState(1);
    }

    /** Prepare the source. */
    public void c() {
        try {
            player.reset();
            player.setDataSource(builder.uri.toString());
            setState(2);
            player.prepareAsync();
        } catch (Exception e) {
            player.reset();
            setState(1);
            if (listener != null) {
                listener.a(e);
            }
        }
    }

    /** Play when ready (true) or pause (false). */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady && state >= 4) {
            player.start();
            setState(4);
        } else if (!playWhenReady && state >= 4 && player.isPlaying()) {
            // Pausing here sends nothing to the listener, because the state stays 4, while
            // ExoPlayer also reports a change of playWhenReady.
            player.pause();
        }
    }

    public void pause() {
        a(false);
    }

    public boolean isPlaying() {
        return state >= 4 && player.isPlaying();
    }

    public int getCurrentPosition() {
        return state >= 4 ? player.getCurrentPosition() : 0;
    }

    /** -1 while unknown. */
    public int getDuration() {
        return state >= 4 ? player.getDuration() : -1;
    }

    public void seekTo(int msec) {
        // A seek made before state 4 is dropped here, while ExoPlayer keeps a seek made during
        // preparation.
        if (state >= 4) {
            player.seekTo(msec);
        }
    }

    public void stop() {
        playWhenReady = false;
        player.reset();
        setState(1);
    }

    public void release() {
        player.release();
        state = 1;
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }
}
