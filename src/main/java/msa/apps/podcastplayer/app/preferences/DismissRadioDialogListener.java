/*
 * A radio settings button handler that only dismisses the dialog it belongs to, ignoring which
 * button was pressed.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class DismissRadioDialogListener implements DialogInterface.OnClickListener {
	final RadioSettingsActivity activity;
	DismissRadioDialogListener(RadioSettingsActivity radioSettingsActivity) {
    	activity = radioSettingsActivity; 
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
