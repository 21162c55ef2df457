/*
 * When playback ends, marks both the current and the target state as completed, hides the
 * controller and notifies the client's completion listener if one is present.
 */
package podcast.widget.video;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MsaVideoView view;

    CompletionListener(MsaVideoView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // playback completed
        view.currentState = 5;
        // Target 5 keeps surfaceChanged, which starts playback only on target 3, from restarting
        // the video.
        view.targetState = 5;
        if (view.mediaController != null) {
            view.mediaController.hide();
        }
        if (view.completionListener != null) {
            view.completionListener.onCompletion(view.mediaPlayer);
        }
    }
}
