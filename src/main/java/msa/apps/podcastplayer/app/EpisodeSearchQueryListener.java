/*
 * Feeds typed search text to the episode list fragment. Each change made while the search item is
 * expanded is stored in fragment.query, and a non-empty one triggers restartLoad. A submit only
 * hides the keyboard.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;

class EpisodeSearchQueryListener implements SearchView.OnQueryTextListener {

	@Override
	public boolean onQueryTextSubmit(String query) {

		fragment.hideKeyboard();

		// Returning true marks the submit as handled, so the SearchView takes no default action on
		// it.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		boolean retval = false;

		// Nothing happens unless isActionViewExpanded returns true for the search item.
		if (MenuItemCompat.isActionViewExpanded(fragment.searchMenuItem)) {
			try {
				// The query is stored even when empty, but only a non-empty query reloads the list
				// and returns true. For example, "" is stored and returns false, while "ab"
				// reloads the list.
				fragment.query = query;
				if (fragment.query != null) {
					if (fragment.query.length() > 0) {
						retval = true;
						fragment.restartLoad();
					}
				}

			} catch (Exception ex) {
				// swallowed
				ex.printStackTrace();

			}
		}

		return retval;
	}
	
	final EpisodeListFragment fragment ;
	EpisodeSearchQueryListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
