package msa.apps.podcastplayer.app;

import nls.apps.ui.widget.ItemActionListener;

/**
 * Swipe-to-refresh is off while an item action runs and comes back on when it finishes.
 */
class SortModeListener implements ItemActionListener
{
    final PlaylistFragment fragment;

    SortModeListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onActionStarted(int i) {
        fragment.setSwipeRefreshEnabled(false);
    }

    @Override
    public void onActionFinished(int i) {
        fragment.setSwipeRefreshEnabled(true);
    }
}
