// Stand-in for the ExoPlayer-1 player wrapper's listener (obfuscated as com.google.android.exoplayer.c.a.a.h;
// not served), implemented by the app's ExoMediaPlayer.
package com.google.android.exoplayer.c.a.a;

public interface h {
    /** State changed: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. */
    void a_(boolean playWhenReady, int playbackState);

    /** Error. */
    void a(Exception e);

    /** Video size changed. */
    void a(int width, int height, float pixelWidthHeightRatio);
}
