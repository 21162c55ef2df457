/*
 * A podcast settings confirm handler that trims the dialog field's text, saves it as artwork, then
 * refreshes the artwork shown.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;
import android.widget.EditText;

class PodcastTextConfirmListener implements DialogInterface.OnClickListener {

	final PodcastSettingsActivity activity;
	final EditText text;
	
	PodcastTextConfirmListener(PodcastSettingsActivity radioSettingsActivity, EditText textView) {
    	activity = radioSettingsActivity; 
    	text = textView;
    }
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		String url = text.getText().toString().trim();
       // Whitespace-only input reaches this call as an empty string.
       activity.saveArtwork(url);
       activity.showArtworkUrl();
	}
}
