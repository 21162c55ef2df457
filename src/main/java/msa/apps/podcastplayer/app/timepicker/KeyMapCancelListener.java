/*
 * Cancel button handler that dismisses the key mapping dialog without saving any spinner choice.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

class KeyMapCancelListener implements View.OnClickListener {
	final BluetoothKeyMappingDialog dialog;

	KeyMapCancelListener(BluetoothKeyMappingDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
