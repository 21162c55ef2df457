package podcast.widget.video;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

import com.sydevex.app.R;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final MsaVideoView view;

    ErrorListener(MsaVideoView view) {
        this.view = view;
    }

    /**
     * Both states become error; a client listener returning true suppresses the dialog.
     */
    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.d("VideoView", String.format("Error: %d, %d", framework_err, impl_err));
        // error
        view.currentState = -1;
        view.targetState = -1;
        if (view.mediaController != null) {
            view.mediaController.hide();
        }

        /* If an error handler has been supplied, use it and finish. */
        if (view.errorListener != null &&
                view.errorListener.onError(view.mediaPlayer, framework_err, impl_err)) {
            return true;
        }

        /* Otherwise, pop up an error dialog so the user knows that
         * something bad has happened. Only try and pop up the dialog
         * if we're attached to a window. When we're going away and no
         * longer have a window, don't bother showing the user an error.
         */
        if (view.getWindowToken() != null) {
            // Progressive-playback errors get the streaming message; all others the generic one.
            int messageId;
            if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                messageId = R.string.cannot_stream_video;
            } else {
                messageId = R.string.cannot_play_video;
            }
            // Not cancelable, so dismissal always goes through OK and its completion notice.
            new AlertDialog.Builder(view.context)
                    .setTitle(R.string.cannot_play_video)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.ok,
                            new RetryClickListener(ErrorListener.this))
                    .setCancelable(false)
                    .show();
        }
        // Always true, so MediaPlayer does not call its own completion listener for this error.
        return true;
    }
}
