/*
 * Forwards a click on its view to the owning radio fragment's toggleAlarm, passing the clicked
 * view along.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class AlarmToggleListener implements View.OnClickListener {
    final RadioPlayerFragment fragment;

    AlarmToggleListener(RadioPlayerFragment owner) {
        this.fragment = owner;
    }

    @Override
	public void onClick(View v) {
		fragment.toggleAlarm(v);
	}
}
