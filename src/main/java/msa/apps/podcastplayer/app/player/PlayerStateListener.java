/*
 * Called by ExoMediaPlayer with state -1 while it buffers or prepares.
 */
package msa.apps.podcastplayer.app.player;

/**
 * Video player listener
 *
 */
public interface PlayerStateListener {

    void onStateChanged(ExoMediaPlayer player, int state);

}
