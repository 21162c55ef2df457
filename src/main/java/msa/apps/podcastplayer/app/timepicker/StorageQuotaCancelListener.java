/*
 * Cancel handler that dismisses the storage quota dialog without reading the pickers or notifying
 * the listener.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

class StorageQuotaCancelListener implements View.OnClickListener {
	final StorageQuotaDialog dialog;

	StorageQuotaCancelListener(StorageQuotaDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
