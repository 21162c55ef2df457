/*
 * Error callback; from ExoMediaPlayer, what and extra are always 0.
 */
package msa.apps.podcastplayer.app.player;

public interface ErrorListener {
    public boolean onError2(ExoMediaPlayer player, int what, int extra);
}
