/*
 * A dialog handler created by DiscoverFragment.onTagClicked. Declining keeps the bookmark as it
 * was.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

/**
 * Negative button of the remove-bookmark dialog. It only closes the dialog.
 */
class CancelRemoveBookmarkListener implements DialogInterface.OnClickListener {

	final DiscoverFragment owner;

	CancelRemoveBookmarkListener(DiscoverFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
