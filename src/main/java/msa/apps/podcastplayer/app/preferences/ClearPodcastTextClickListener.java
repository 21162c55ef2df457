/*
 * Clears the held text field on click in the podcast settings screen, leaving an empty string
 * rather than null.
 */
package msa.apps.podcastplayer.app.preferences;

import android.view.View;
import android.widget.EditText;

class ClearPodcastTextClickListener implements View.OnClickListener {

	final PodcastSettingsActivity activity;
	final EditText text;
	ClearPodcastTextClickListener(PodcastSettingsActivity radioSettingsActivity, EditText textView) {
    	activity = radioSettingsActivity; 
    	text = textView;
    }
	@Override
	public void onClick(View arg0) {
	text.setText("");
	}
}
