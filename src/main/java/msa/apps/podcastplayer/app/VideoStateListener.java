/*
 * Keeps the static controlsShown flag in step with control visibility events and updates playback
 * to match. Each branch runs only when the flag actually changes, so a repeated event does
 * nothing.
 */
package msa.apps.podcastplayer.app;

import podcast.widget.video.ControlVisibilityListener;

class VideoStateListener implements ControlVisibilityListener {

    final VideoPlayerActivity activity;

    VideoStateListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHideComplete() {
        if (!VideoPlayerActivity.controlsShown) {
            // The flag is set true when hiding completes, and the system UI is hidden as well.
            VideoPlayerActivity.controlsShown = true;
            VideoPlayerActivity.hideSystemUi(activity.getApplicationContext());
            VideoPlayerActivity.updatePlayback(activity.getApplicationContext(),false,true);
        }
    }

    @Override
    public void onShow() {
        if (VideoPlayerActivity.controlsShown) {
            // The flag is set false on show, and updatePlayback gets its arguments in the reverse
            // order.
            VideoPlayerActivity.controlsShown = false;
            VideoPlayerActivity.updatePlayback(activity.getApplicationContext(),true,false);
        }
    }
}
