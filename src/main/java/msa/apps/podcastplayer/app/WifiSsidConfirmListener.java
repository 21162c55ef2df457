package msa.apps.podcastplayer.app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.sydevex.app.R;

class WifiSsidConfirmListener implements DialogInterface.OnClickListener {

	final WifiListActivity activity;
	final View dialogView;
	WifiSsidConfirmListener( WifiListActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			EditText editText = (EditText) dialogView.findViewById(R.id.editText_wifi_ssid);
			// Leading and trailing spaces are trimmed, but an empty entry still reaches
			// addSsid. Any exception is only logged.
			String ssid = editText.getText().toString().trim();
			if (ssid != null) {
				activity.addSsid(ssid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
