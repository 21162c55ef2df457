/*
 * OK handler: it reads the pickers into a quota, notifies the listener if one is set, then
 * dismisses.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.view.View;

class StorageQuotaOkListener implements View.OnClickListener {
	final StorageQuotaDialog dialog;

	StorageQuotaOkListener(StorageQuotaDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		float value = dialog.readQuota();
		if (dialog.listener != null) {
			dialog.listener.onQuotaSet(value);
		}
		dialog.dismiss();
	}
}
