/*
 * Routes the swipe-to-refresh gesture to the fragment's refresh button handler with a null view,
 * so onRefreshClick must accept null.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

class RefreshListenerAdapter implements SwipeRefreshLayout.OnRefreshListener {
    final PodcastCategoryFragment owner;

    RefreshListenerAdapter(PodcastCategoryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onRefresh() {
        owner.onRefreshClick((View) null);
    }
}
