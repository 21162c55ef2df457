/*
 * A second no-op button handler for podcast settings dialogs; onClick takes no action for any
 * button.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class EmptyPodcastDialogListener implements DialogInterface.OnClickListener {

	final PodcastSettingsActivity activity;
	EmptyPodcastDialogListener(PodcastSettingsActivity ra) {
    	activity = ra; 
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
