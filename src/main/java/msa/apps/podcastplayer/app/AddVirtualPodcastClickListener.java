/*
 * Forwards every click on its view to the activity's showFolderChooser, whichever view was
 * clicked.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class AddVirtualPodcastClickListener implements View.OnClickListener {

	final AddVirtualPodcastInputActivity activity;

	AddVirtualPodcastClickListener(AddVirtualPodcastInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showFolderChooser();
	}

}
