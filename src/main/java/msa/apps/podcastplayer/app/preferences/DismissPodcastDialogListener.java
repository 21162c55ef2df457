/*
 * A button handler for podcast settings dialogs that closes the dialog, whatever button index is
 * passed.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class DismissPodcastDialogListener implements DialogInterface.OnClickListener {
	final PodcastSettingsActivity activity;
	DismissPodcastDialogListener(PodcastSettingsActivity ra) {
    	activity = ra; 
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
