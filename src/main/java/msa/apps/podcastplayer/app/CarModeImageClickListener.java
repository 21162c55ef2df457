/*
 * Forwards taps on an image view to the car-mode activity, which toggles play and pause with it.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.ImageView;

class CarModeImageClickListener implements View.OnClickListener {
	final CarModeActivity activity;

	CarModeImageClickListener(CarModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePlayPause((ImageView) v);
	}
}
