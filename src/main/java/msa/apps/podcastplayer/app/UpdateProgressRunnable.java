/*
 * Posted by PlaybackTimerTask; when run, it hides the video activity's playback controls.
 */
package msa.apps.podcastplayer.app;

class UpdateProgressRunnable implements Runnable {

    final PlaybackTimerTask task;

    UpdateProgressRunnable(PlaybackTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.setControlsVisible(false);
    }
}
