/*
 * Holds the RadioPlayerFragment and passes each clicked view unchanged to its togglePlayback.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Routes a tap on the play button to the fragment's togglePlayback.
 */
class RadioPlayClickListener implements View.OnClickListener {
    final RadioPlayerFragment fragment;

    RadioPlayClickListener(RadioPlayerFragment owner) {
        this.fragment = owner;
    }

    @Override
	public void onClick(View v) {
		fragment.togglePlayback(v);
	}
}
