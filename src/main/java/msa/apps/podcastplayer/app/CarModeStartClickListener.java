/*
 * Forwards a click to the car-mode activity's skipToNext, ignoring which view was clicked.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class CarModeStartClickListener implements View.OnClickListener {
	final CarModeActivity activity;

	CarModeStartClickListener(CarModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.skipToNext();
	}
}
