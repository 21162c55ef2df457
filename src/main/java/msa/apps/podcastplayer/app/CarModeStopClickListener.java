/*
 * Forwards a click to the car-mode activity's seekForward, ignoring which view was clicked.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class CarModeStopClickListener implements View.OnClickListener {
	final CarModeActivity activity;

	CarModeStopClickListener(CarModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.seekForward();
	}
}
