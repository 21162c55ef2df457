/*
 * Handler for the speed dialog's Close button; it only dismisses, because speed changes were
 * already reported while dragging.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.content.DialogInterface;

class SpeedDialogCloseListener implements DialogInterface.OnClickListener {
	final PlaybackSpeedDialog owner;

	SpeedDialogCloseListener(PlaybackSpeedDialog owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
