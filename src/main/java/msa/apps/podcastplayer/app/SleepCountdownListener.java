/*
 * Opens the sleep timer duration dialog when the countdown view is clicked, passing the clicked
 * view to the fragment.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class SleepCountdownListener implements View.OnClickListener {
    final RadioPlayerFragment fragment;

    SleepCountdownListener(RadioPlayerFragment owner) {
        this.fragment = owner;
    }

    @Override
	public void onClick(View v) {
		fragment.showSleepTimerDialog(v);
	}
}
