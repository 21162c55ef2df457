/*
 * Stores the new video size reported by the player and, when both sides are nonzero, refreshes the
 * aspect ratio and rescales the view.
 */
package podcast.widget.video;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final MsaVideoView view;

    VideoSizeListener(MsaVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        // Zero sizes are skipped, which also avoids dividing by a zero height.
        if (view.videoWidth != 0 && view.videoHeight != 0) {
            view.aspectRatio = (float)view.videoWidth / view.videoHeight;
            view.setVideoScale(view.scalingMode, view.speed);
        }
    }
}
