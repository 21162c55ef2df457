/*
 * Dialog click handler gated by a static launch counter.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

/** Requests the storage permission on the first click only. */
class StartupDialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Post-increment returns the old value, so only a click that finds the counter below 1
		// makes the request. Because the counter is static, this limit spans every instance.
		int launchCount = AbstractPodcastPlayerActivity.sLaunchCount++;

		if (launchCount < 1) {
			StoragePermissions.requestStoragePermission(this.activity);
		}
	}

	final AbstractPodcastPlayerActivity activity ;

	StartupDialogClickListener(AbstractPodcastPlayerActivity activity) {
		this.activity=activity ;
	}

}
