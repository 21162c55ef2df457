package podcast.widget.video;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final MsaVideoView view;

    PreparedListener(MsaVideoView view) {
        this.view = view;
    }

    /**
     * Sets states to prepared and, unless a pause was asked for while preparing, to playing before
     * notifying the client listener.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared
        view.currentState = 2;

        // playing
        if (view.targetState != 4) view.targetState = 3;

        if (view.preparedListener != null) {
            view.preparedListener.onPrepared(view.mediaPlayer);
        }
        if (view.mediaController != null) {
            view.mediaController.setEnabled(true);
        }

        // A size failure is printed and ignored so preparation still finishes.
        try {
            view.videoWidth = mp.getVideoWidth();
            view.videoHeight = mp.getVideoHeight();
            view.aspectRatio = (float)view.videoWidth / view.videoHeight;
        }catch (Exception e){
            e.printStackTrace();
        }
        int seekToPosition = view.seekWhenReady;
        // Zero means no pending seek, which is applied before any start.
        if (seekToPosition != 0) {
            view.setCurrentPosition(seekToPosition);
        }

        if (view.videoWidth != 0 && view.videoHeight != 0) {
            view.setVideoScale(view.scalingMode, view.speed);

            // Starts here only when the surface already matches, since no surfaceChanged will
            // follow.
            if (view.layoutWidth == view.videoWidth && view.layoutHeight == view.videoHeight) {
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.
                if (view.targetState == 3) {
                    view.start();
                    if (view.mediaController != null) {
                        view.mediaController.show();
                    }
                } else if (!view.isPlaying() &&
                        (seekToPosition != 0 || view.getPosition() > 0)) {
                    if (view.mediaController != null) {
                        // Show the media controls when we're paused into a video and make 'em stick.
                        view.mediaController.show(0);
                    }
                }
            }
        } else {
            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (view.targetState == 3) {
                // With no size yet playback starts anyway; a later size change rescales.
                view.start();
            }
        }
    }
}
