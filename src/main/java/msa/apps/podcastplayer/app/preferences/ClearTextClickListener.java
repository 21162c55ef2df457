/*
 * The radio settings counterpart of the podcast clear listener: each click empties the held text
 * field.
 */
package msa.apps.podcastplayer.app.preferences;

import android.view.View;
import android.widget.EditText;

class ClearTextClickListener implements View.OnClickListener {

	final RadioSettingsActivity activity;
	final EditText text;
	ClearTextClickListener(RadioSettingsActivity ra, EditText textView) {
    	activity=ra;	
    	text = textView;
    }
	@Override
	public void onClick(View v) {
		text.setText("");
	}
}
