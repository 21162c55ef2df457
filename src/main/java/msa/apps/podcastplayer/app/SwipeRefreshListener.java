package msa.apps.podcastplayer.app;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

class SwipeRefreshListener implements
		SwipeRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh() {
		// Without a scrollable layout every swipe refreshes. With one, the refresh runs only while
		// the fragment is visible; otherwise setRefreshing(false) is called on the layout.
		if (fragment.scrollableLayout != null) {

			if (fragment.visibleToUser) {
				fragment.onRefreshClick((View) null);

			} else {
				if (fragment.swipeRefreshLayout != null) {
					fragment.swipeRefreshLayout.setRefreshing(false);
				}
			}
		} else {

			fragment.onRefreshClick((View) null);
		}

	}

	final EpisodeListFragment fragment ;
	SwipeRefreshListener(EpisodeListFragment fragment){
		this.fragment=fragment ;
	}

}
