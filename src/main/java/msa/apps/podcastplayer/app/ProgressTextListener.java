/*
 * Keeps the owner's sleep-timer countdown text in step with the playback service callbacks. The
 * show and update callbacks make the text visible, and both hide callbacks remove it from the
 * layout with GONE. Every callback does nothing while owner.sleepTimerCountText is null.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import msa.apps.podcastplayer.app.service.PlaybackCallback;
import msa.apps.podcastplayer.util.TimeFormatter;

class ProgressTextListener implements PlaybackCallback {
    final NowPlayingFragment owner;

    ProgressTextListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void showCountdown() {
        if (owner.sleepTimerCountText != null) {
            owner.sleepTimerCountText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCountdown() {
        if (owner.sleepTimerCountText != null) {
            owner.sleepTimerCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateCountdown(final long millis) {
        if (owner.sleepTimerCountText != null) {
            final int visibility = owner.sleepTimerCountText.getVisibility();
            // An update also makes the text visible, so the countdown appears even if
            // showCountdown was not called first.
            if (visibility != View.VISIBLE) {
                owner.sleepTimerCountText.setVisibility(View.VISIBLE);
            }

            final String labelText = TimeFormatter.formatTime(millis);
            owner.sleepTimerCountText.setText(" " + labelText);
        }
    }

    @Override
    public void hideCountdownOnStop() {
        if (owner.sleepTimerCountText != null) {
            owner.sleepTimerCountText.setVisibility(View.GONE);
        }
    }
}
