package msa.apps.podcastplayer.app;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener
{
    final PlaylistFragment fragment;

    RefreshListener2(PlaylistFragment fragment) {this.fragment = fragment;}

    /**
     * A swipe refresh calls onRefreshClick with null.
     */
    @Override
    public void onRefresh() {
        fragment.onRefreshClick(null);
    }
}
