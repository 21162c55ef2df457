/*
 * The positive-button handler of the mark-all-played dialog in EpisodeListFragment. It hands the
 * work to performMarkAllAsPlayed.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class ConfirmMarkAllPlayedListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before all episodes are marked as played.
		dialog.dismiss();

		fragment.performMarkAllAsPlayed();
	}

	final EpisodeListFragment fragment ;
	ConfirmMarkAllPlayedListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
