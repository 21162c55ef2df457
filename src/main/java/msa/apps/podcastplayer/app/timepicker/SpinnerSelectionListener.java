/*
 * Selection listener used by the key mapping dialog. Both callbacks are empty, so a choice takes
 * effect only when OK calls saveKeyMapping.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final BluetoothKeyMappingDialog dialog;

	SpinnerSelectionListener(BluetoothKeyMappingDialog dialog) {
		this.dialog = dialog;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}
}
