package msa.apps.podcastplayer.app.player;

public interface PreparedListener {
    /**
     * Called when the player first enters the ready state, code 4, for a source.
     */
    public void onPrepared2(ExoMediaPlayer player);
}
