/*
 * Receives the width and height when ExoMediaPlayer reports a video size change.
 */
package msa.apps.podcastplayer.app.player;

public interface VideoSizeListener {
    public void onVideoSizeChanged(ExoMediaPlayer player, int width, int height);
}
