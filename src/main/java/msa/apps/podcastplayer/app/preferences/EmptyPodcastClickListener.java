/*
 * A podcast settings dialog button handler whose click does nothing, so pressing the button leaves
 * only the dialog's own handling.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class EmptyPodcastClickListener implements DialogInterface.OnClickListener {
	final PodcastSettingsActivity activity;
	EmptyPodcastClickListener(PodcastSettingsActivity radioSettingsActivity) {
    	activity = radioSettingsActivity; 
    }
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
