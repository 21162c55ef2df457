/*
 * Called when an ExoMediaPlayer reports the ended state.
 */
package msa.apps.podcastplayer.app.player;

public interface CompletionListener {
    public void onPlaybackEnded(ExoMediaPlayer player);
}
