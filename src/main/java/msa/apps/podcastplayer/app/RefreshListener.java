package msa.apps.podcastplayer.app;

import android.view.View;

class RefreshListener implements android.support.v4.widget.cg {
  final PodcastCategoryFragment2 fragment;

  RefreshListener(final PodcastCategoryFragment2 fragment) {
    this.fragment = fragment;
  }

  @Override
  public void a() {
    fragment.onRefreshClick((View) null);
  }
}
