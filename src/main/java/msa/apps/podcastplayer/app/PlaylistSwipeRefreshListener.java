/*
 * Bridges the SwipeRefreshLayout pull gesture to PlaylistFragment.onRefreshClick. It passes no
 * view, so that method must accept a null argument.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.widget.SwipeRefreshLayout;

class PlaylistSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final PlaylistFragment fragment;

    PlaylistSwipeRefreshListener(PlaylistFragment fragment) {this.fragment = fragment;}

    /**
     * A swipe refresh calls onRefreshClick with null.
     */
    @Override
    public void onRefresh() {
        fragment.onRefreshClick(null);
    }
}
