package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

/**
 * Negative button of the remove-bookmark dialog. It only closes the dialog.
 */
class DismissClickListener2 implements DialogInterface.OnClickListener {

	final PodcastCategoryFragment2 owner;

	DismissClickListener2(PodcastCategoryFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
