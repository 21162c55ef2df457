/*
 * Forwards each click, together with the clicked view, to NowPlayingFragment.onBackwardClick.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Holds only the owner. Each click is handled entirely by the fragment.
 */
class SeekBackwardClickListener implements View.OnClickListener {
    final NowPlayingFragment owner;

    SeekBackwardClickListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void onClick(final View view) {
        owner.onBackwardClick(view);
    }
}
