/*
 * Any touch on the video view shows the controls. Returning false leaves the event unconsumed, so
 * the view's own touch handling still runs.
 */
package msa.apps.podcastplayer.app;

import android.view.MotionEvent;
import android.view.View;

class VideoTouchListener implements View.OnTouchListener {

    final VideoPlayerActivity activity;

    VideoTouchListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.setControlsVisible(true);
        return false;
    }
}
