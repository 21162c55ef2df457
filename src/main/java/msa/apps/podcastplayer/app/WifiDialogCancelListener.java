/*
 * Dialog button handler that only cancels its dialog, whichever button id was pressed.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class WifiDialogCancelListener implements DialogInterface.OnClickListener {
	final WifiListActivity activity;

	WifiDialogCancelListener(WifiListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
