/*
 * Swipe-to-refresh handler that runs the refresh button's path by calling onRefreshClick with a
 * null view.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class RefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
  final DiscoverFragment fragment;

  RefreshListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onRefresh() {
    fragment.onRefreshClick((View) null);
  }
}
