/*
 * Click listener for the closed-captions button that asks VideoCastControllerActivity to show its
 * tracks dialog.
 */
package msa.apps.podcastplayer.app.cast;

import android.view.View;

/**
 * Opens the tracks (closed captions) dialog.
 */
class ClosedCaptionsClickListener implements View.OnClickListener {
    final VideoCastControllerActivity activity;

    ClosedCaptionsClickListener(VideoCastControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.showTracksDialog();
        } catch (Exception e) {
            // Any exception from showTracksDialog is caught here, and its text is passed to b_2.b
            // under the activity's TAG, so a failed click never propagates out of onClick.
            com.google.android.libraries.cast.companionlibrary.a.b_2.b(VideoCastControllerActivity.TAG,
                    "Failed to show the tracks dialog: " + e);
        }
    }
}
