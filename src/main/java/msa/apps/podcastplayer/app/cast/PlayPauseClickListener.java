/*
 * Click listener that forwards the play/pause button press to the activity's castPlayer.
 */
package msa.apps.podcastplayer.app.cast;

import android.view.View;

/**
 * Play/pause on the cast controller goes to the cast player.
 */
class PlayPauseClickListener implements View.OnClickListener {
    final VideoCastControllerActivity activity;

    PlayPauseClickListener(VideoCastControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Unlike SeekBarChangeListener, this method does not check castPlayer for null. A null
            // player surfaces as an exception, which the catch hands to b_2.b.
            activity.castPlayer.onPlayPauseClicked(v);
        } catch (Exception e) {
            com.google.android.libraries.cast.companionlibrary.a.b_2.b(VideoCastControllerActivity.TAG,
                    "Failed to toggle playback: " + e);
        }
    }
}
