/*
 * Runnable that holds the arguments of a stop request and passes them unchanged to the player's
 * stopInternal when run, letting the stop be queued like any other task.
 */
package msa.apps.podcastplayer.audio;

class PlayerActionTask implements Runnable {
    final PodcastPlayer player;
    final boolean resume;
    final boolean silent;
    final boolean fromUser;
    final StopReason reason;

    PlayerActionTask(PodcastPlayer player, boolean resume, boolean silent, boolean fromUser, StopReason reason) {
        this.player = player;
        this.resume = resume;
        this.silent = silent;
        this.fromUser = fromUser;
        this.reason = reason;
    }

    @Override
    public void run() {
        this.player.stopInternal(this.resume, this.silent, this.fromUser, this.reason);
    }
}
