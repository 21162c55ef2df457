/*
 * Hides the Wi-Fi list activity's progress bar by setting it GONE, so it takes no layout space.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class HideProgressRunnable implements Runnable {

	final WifiListActivity activity;

	HideProgressRunnable(WifiListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.progressBar.setVisibility(View.GONE);
	}
}
