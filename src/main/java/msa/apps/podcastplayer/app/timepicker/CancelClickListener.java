/*
 * Dismisses its TimeDurationPickerDialog on click, without reading the pickers or calling the
 * time-set listener.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

/**
 * Cancel button click event listener
 *
 */
class CancelClickListener implements View.OnClickListener {
    final TimeDurationPickerDialog dialog;

    CancelClickListener(TimeDurationPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }

}
