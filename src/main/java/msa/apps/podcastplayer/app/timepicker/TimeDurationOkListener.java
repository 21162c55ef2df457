/*
 * OK handler: it reads the two digits, notifies the listener if one is set, then dismisses.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

class TimeDurationOkListener implements View.OnClickListener {
	final TimeDurationDialog dialog;

	TimeDurationOkListener(TimeDurationDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		int value = dialog.readValue();
		if (dialog.listener != null) {
			dialog.listener.onValueSet(value);
		}
		dialog.dismiss();
	}
}
