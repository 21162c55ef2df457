/*
 * Receives sleep-timer callbacks from the playback service controller and mirrors them on the
 * fragment's countdown text view, showing, hiding or refreshing it. The fragment creates one
 * instance in bindPlaybackService and unregisters it in onDestroy. Every callback checks the view
 * for null first, because the layout may not contain it.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import msa.apps.podcastplayer.util.TimeFormatter;

class PlaybackTimerListener implements msa.apps.podcastplayer.app.service.PlaybackCallback {
    final RadioPlayerFragment fragment;

    PlaybackTimerListener(final RadioPlayerFragment owner) {
        this.fragment = owner;
    }    
    
	@Override
	public void showCountdown() {
		if(this.fragment.sleepTimerCountDown!=null) {
			fragment.sleepTimerCountDown.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void hideCountdown() {
		if(this.fragment.sleepTimerCountDown!=null) {
			fragment.sleepTimerCountDown.setVisibility(View.GONE);
		}
	}
	
	@Override
    public void updateCountdown(long time) {
		if(this.fragment.sleepTimerCountDown!=null) {
			// A countdown tick can arrive while the view is hidden, so it is made visible again
			// before the text changes.
			if(fragment.sleepTimerCountDown.getVisibility()!=View.VISIBLE) {
				fragment.sleepTimerCountDown.setVisibility(View.VISIBLE);
			}
			String timing = TimeFormatter.format(time);
			// The leading space separates the time from the view's drawable, matching the
			// fragment's other labels.
			fragment.sleepTimerCountDown.setText(" " + timing);
		}
	}

	@Override
	public void hideCountdownOnStop() {
		if(this.fragment.sleepTimerCountDown!=null) {
			fragment.sleepTimerCountDown.setVisibility(View.GONE);
		}
	}
}
