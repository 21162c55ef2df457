/*
 * Opens the owning fragment's sleep-timer dialog on every click, handing it the clicked view.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class ModeClickListener implements View.OnClickListener {
    final NowPlayingFragment owner;

    ModeClickListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void onClick(final View view) {
        owner.showSleepTimerDialog(view);
    }
}
