/*
 * Ties the video view's player to the lifecycle of its drawing surface. Creation attaches the
 * player or opens the video, a size change starts playback once the surface matches the video
 * size, and destruction detaches or releases the player. State numbers follow the view's scheme,
 * where 3 means playing.
 */
package podcast.widget.video;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final MsaVideoView view;

    SurfaceCallback(MsaVideoView view) {
        this.view = view;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        view.layoutWidth = w;
        view.layoutHeight = h;

        // target state is playing
        boolean isValidState =  (view.targetState == 3);
        // Playback waits for a surface exactly the video's size; when the size already matched,
        // PreparedListener starts playback itself.
        boolean hasValidSize = (view.videoWidth == w && view.videoHeight == h);
        if (view.mediaPlayer != null && isValidState && hasValidSize) {
            if (view.seekWhenReady != 0) {
                view.setCurrentPosition(view.seekWhenReady);
            }
            view.start();
            if (view.mediaController != null) {
                if (view.mediaController.isShowing()) {
                    // ensure the controller will get repositioned later
                    view.mediaController.hide();
                }
                // 显示底部控制栏
                view.mediaController.show();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        view.surfaceHolder = holder;
        // suspended and waiting to resume
        if (view.mediaPlayer != null && view.currentState == 6
                && view.targetState == 7) {
            view.mediaPlayer.setDisplay(view.surfaceHolder);
            view.resumeIfNeeded();
        } else if (view.mediaPlayer != null && view.currentState == 3
                && view.targetState == 3) {
            view.mediaPlayer.setDisplay(view.surfaceHolder);
        }else {
            // Any other state reopens the video on the new surface.
            view.openVideo();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // after we return from this we can't use the surface any more
        view.surfaceHolder = null;
        if (view.mediaController != null) view.mediaController.hide();

        // With controls enabled, the player is kept without a display; otherwise it is released.
        if (view.controlsEnabled) {
            if (view.mediaPlayer != null) {
                view.mediaPlayer.setDisplay(null);
            }
        } else {
            view.releasePlayer(true);
        }
    }
}
