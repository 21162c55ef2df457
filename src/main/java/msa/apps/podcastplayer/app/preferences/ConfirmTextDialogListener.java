/*
 * A dialog confirm handler for radio settings that saves the field's text as the artwork location,
 * then refreshes the shown value.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;
import android.widget.EditText;

class ConfirmTextDialogListener implements DialogInterface.OnClickListener {

	final RadioSettingsActivity activity; 
	final EditText text;
	ConfirmTextDialogListener(RadioSettingsActivity radioSettingsActivity, EditText textView) {
    	activity = radioSettingsActivity; 
    	text = textView;
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Trimmed so stray spaces are not saved, so " a.png " becomes "a.png".
		String url = text.getText().toString().trim();
        activity.saveArtwork(url);
        activity.showArtworkUrl();
	}
}
