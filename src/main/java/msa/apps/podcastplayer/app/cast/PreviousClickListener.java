/*
 * Click listener that forwards a press of the previous button to the activity's castPlayer.
 */
package msa.apps.podcastplayer.app.cast;

import android.view.View;

/**
 * Skips to the previous item of the cast queue.
 */
class PreviousClickListener implements View.OnClickListener {
    final VideoCastControllerActivity activity;

    PreviousClickListener(VideoCastControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // castPlayer is read at click time. A null player or any failure inside it is caught
            // below instead of leaving onClick.
            activity.castPlayer.onSkipPreviousClicked(v);
        } catch (Exception e) {
            com.google.android.libraries.cast.companionlibrary.a.b_2.b(VideoCastControllerActivity.TAG,
                    "Failed to skip to the previous item: " + e);
        }
    }
}
