/*
 * Cancel handler that dismisses the duration dialog without reading the pickers or notifying the
 * listener.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

class TimeDurationCancelListener implements View.OnClickListener {
	final TimeDurationDialog dialog;

	TimeDurationCancelListener(TimeDurationDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
