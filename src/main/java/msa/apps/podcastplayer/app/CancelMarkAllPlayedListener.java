/*
 * A dialog handler paired with an EpisodeListFragment. Clicking it closes the dialog and marks
 * nothing as played.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

/**
 * Dismisses the dialog whichever button was pressed.
 */
class CancelMarkAllPlayedListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	final EpisodeListFragment fragment ;
	CancelMarkAllPlayedListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
