/*
 * Relays seek bar events from the cast controller to the activity's castPlayer and updates the
 * activity's start label while the thumb moves.
 */
package msa.apps.podcastplayer.app.cast;

import android.widget.SeekBar;

/**
 * The seek bar shows the dragged time in the start label and hands the drag to the cast player,
 * which seeks on release.
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final VideoCastControllerActivity activity;

    SeekBarChangeListener(VideoCastControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for every progress change, both user drags and programmatic updates, and it
        // runs before the null check, so the label updates even when there is no castPlayer.
        activity.startText.setText(com.google.android.libraries.cast.companionlibrary.a.d.a(progress));
        // castPlayer may be null. Each callback checks it separately, so a missing player drops
        // the event instead of throwing.
        if (activity.castPlayer != null) {
            activity.castPlayer.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (activity.castPlayer != null) {
            activity.castPlayer.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.castPlayer != null) {
            activity.castPlayer.onStopTrackingTouch(seekBar);
        }
    }
}
