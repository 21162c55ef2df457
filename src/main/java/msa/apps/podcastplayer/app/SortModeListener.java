package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.SwipeListener;

/**
 * Swipe-to-refresh is off while a row is swiped and comes back on when the swipe ends.
 */
class SortModeListener implements SwipeListener
{
    final PlaylistFragment fragment;

    SortModeListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onSwipeStart(int i) {
        fragment.setRefreshEnabled(false);
    }

    @Override
    public void onSwipeEnd(int i) {
        fragment.setRefreshEnabled(true);
    }
}
