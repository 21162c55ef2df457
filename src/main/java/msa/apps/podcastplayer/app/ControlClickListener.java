/*
 * Forwards every click to the owning fragment's onPlayToggleClick, passing the clicked view along
 * unchanged.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class ControlClickListener implements View.OnClickListener {
    final NowPlayingFragment owner;

    ControlClickListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void onClick(final View view) {
        owner.onPlayToggleClick(view);
    }
}
