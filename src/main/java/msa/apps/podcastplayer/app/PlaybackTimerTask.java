/*
 * On each run, posts an UpdateProgressRunnable to the activity's handler, so the control update
 * runs on that handler's thread and not the timer thread.
 */
package msa.apps.podcastplayer.app;

import java.util.TimerTask;

class PlaybackTimerTask extends TimerTask {

    final VideoPlayerActivity activity;

    PlaybackTimerTask(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(new UpdateProgressRunnable(this));
    }

}
