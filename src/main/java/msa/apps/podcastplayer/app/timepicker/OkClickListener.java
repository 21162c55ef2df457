/*
 * On click, reads the two-digit value from the dialog, passes it to the dialog's listener if one
 * is set, then dismisses the dialog.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

/**
 * OK button click event listener
 *
 */
class OkClickListener implements View.OnClickListener {
    final TimeDurationPickerDialog dialog;

    OkClickListener(TimeDurationPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // getSelectedValue also stores the picked digits in the dialog, so a later display starts
        // from them.
        int value = this.dialog.getSelectedValue();
        if (this.dialog.listener != null) {
            this.dialog.listener.onTimeSet(value);
        }
        this.dialog.dismiss();
    }

}
