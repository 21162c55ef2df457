/*
 * OK handler: it saves the spinner choices first and then dismisses, while the views still exist.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

class KeyMapOkListener implements View.OnClickListener {
	final BluetoothKeyMappingDialog dialog;

	KeyMapOkListener(BluetoothKeyMappingDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.saveKeyMapping();
		dialog.dismiss();
	}
}
