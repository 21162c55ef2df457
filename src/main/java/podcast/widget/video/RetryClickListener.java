/*
 * Handles the positive button of the playback error dialog by reporting completion to the view's
 * completion listener, so clients learn that playback has ended.
 */
package podcast.widget.video;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ErrorListener errorListener;

    RetryClickListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        /* At least inform the completion listener that the video is over. */
        if (errorListener.view.completionListener != null) {
            errorListener.view.completionListener.onCompletion(errorListener.view.mediaPlayer);
        }
    }
}
