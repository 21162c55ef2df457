/*
 * Click listener that forwards a press of the next button to the activity's castPlayer.
 */
package msa.apps.podcastplayer.app.cast;

import android.view.View;

/**
 * Skips to the next item of the cast queue.
 */
class NextClickListener implements View.OnClickListener {
    final VideoCastControllerActivity activity;

    NextClickListener(VideoCastControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // castPlayer is read when the click happens. If it is null, this call throws, and the
            // resulting NullPointerException ends in the catch below like any other failure.
            activity.castPlayer.onSkipNextClicked(v);
        } catch (Exception e) {
            com.google.android.libraries.cast.companionlibrary.a.b_2.b(VideoCastControllerActivity.TAG,
                    "Failed to skip to the next item: " + e);
        }
    }
}
