/*
 * Forwards each click, together with the clicked view, to NowPlayingFragment.onForwardClick.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Holds only the owner. Each click is handled entirely by the fragment.
 */
class SeekForwardClickListener implements View.OnClickListener {
    final NowPlayingFragment owner;

    SeekForwardClickListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void onClick(final View view) {
        owner.onForwardClick(view);
    }
}
