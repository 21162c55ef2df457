/*
 * A radio settings dialog button handler whose onClick takes no action for any button index.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class EmptyRadioDialogListener implements DialogInterface.OnClickListener {

	final RadioSettingsActivity activity;
	EmptyRadioDialogListener(RadioSettingsActivity radioSettingsActivity) {
    	activity = radioSettingsActivity; 
    }

	@Override
	public void onClick(DialogInterface rdialog,
			int which) {

	} 
}
