package msa.apps.podcastplayer.app.player;

public interface PreparedListener {
    /**
     * Called each time the player enters the ready state, code 4.
     */
    public void onPrepared2(ExoMediaPlayer player);
}
