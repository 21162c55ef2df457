/*
 * Forwards a click to the car-mode activity's seekBackward, ignoring which view was clicked.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class CarModeRefreshClickListener implements View.OnClickListener {
	final CarModeActivity activity;

	CarModeRefreshClickListener(CarModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.seekBackward();
	}
}
