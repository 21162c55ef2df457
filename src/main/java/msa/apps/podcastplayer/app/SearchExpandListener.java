/*
 * Keeps the fragment's menu, swipe and subscribed state in step with the search action view
 * opening and closing.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
	
		// The query is cleared before restartLoad so the reload runs without it.
		fragment.query = null;

		fragment.restartLoad();

		fragment.setSwipeEnabled(true);
		fragment.setMenuVisible(true);

		// Subscribed state is restored only when the last load set a podcast label.
		if (fragment.subscriptionInfo.label != null) {
			fragment.setSubscribedState(fragment.subscriptionInfo.selected);
		}

		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		fragment.setMenuVisible(false);
		fragment.setSwipeEnabled(false);
		// Opening search collapses an expanded edit action view.
		if (MenuItemCompat.isActionViewExpanded(fragment.editMenuItem)) {
			MenuItemCompat.collapseActionView(fragment.editMenuItem);
		}
		return true;
	}

	final EpisodeListFragment fragment  ;
	SearchExpandListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
