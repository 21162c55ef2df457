package msa.apps.podcastplayer.audio;

/**
 * Runnable that calls the player's advanceInternal with its stored flags. Exceptions are printed
 * and swallowed, and releaseLocks runs in finally, so the locks are released whether advancing
 * succeeds or fails.
 */
class PlayerCompletionTask implements Runnable {
    final PodcastPlayer player;
    final boolean resume;
    final boolean silent;
    final boolean fromUser;

    PlayerCompletionTask(PodcastPlayer player, boolean resume, boolean silent, boolean fromUser) {
        this.player = player;
        this.resume = resume;
        this.silent = silent;
        this.fromUser = fromUser;
    }

    @Override
    public void run() {
        try {
            this.player.advanceInternal(this.resume, this.silent, this.fromUser);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            this.player.releaseLocks();
        }

    }
}
