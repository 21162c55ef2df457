/*
 * Switches the episode list in and out of edit mode as the edit menu item's action view expands or
 * collapses. Each path stores the mode in AppPreferences, clears the fragment's selection and
 * redraws the PodcastListAdapter. Expanding also turns row swiping off, hides the menu and
 * collapses any open search view. Collapsing turns swiping back on, shows the menu and refreshes
 * the subscribed state. Both return true, so the item always changes state.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.adapter.PodcastListAdapter;
import msa.apps.podcastplayer.settings.AppPreferences;

class EpisodeListEditModeListener implements MenuItemCompat.OnActionExpandListener {

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		AppPreferences.setEpisodeListEditMode(false);

		// The selection is cleared and the list redrawn so rows match.
		fragment.clearSelection();
		try {
			PodcastListAdapter adapter = (PodcastListAdapter) fragment.getEpisodeAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();

			}
			// This sits inside the same try as the adapter redraw, so an exception there also
			// skips re-enabling swipe.
			fragment.setSwipeEnabled(true);
		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}
		// This runs after the try, so the menu comes back even if the adapter step failed.
		fragment.setMenuVisible(true);
		// The subscribe button is only updated when a podcast URL is known, and it is visible only
		// when that podcast is cached.
		if (fragment.subscriptionInfo.label != null) {
			fragment.setSubscribedState(fragment.subscriptionInfo.selected);
		}

		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		AppPreferences.setEpisodeListEditMode(true);
		fragment.clearSelection();
		try {
			PodcastListAdapter adapter = (PodcastListAdapter) fragment.getEpisodeAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				// The download icon is hidden only when the adapter reports select-all.
				if (adapter.getSelectAll()) {
					View view = MenuItemCompat.getActionView(fragment.editMenuItem);
					if (view != null) {

						View img = view.findViewById(R.id.imageView_ab_item_download);
						if (img != null) {
							img.setVisibility(View.GONE);
						}
					}
				}
			}
			// The icon lookup shares this try, so an exception while hiding the download icon also
			// skips disabling swipe.
			fragment.setSwipeEnabled(false);
		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}

		// Counted after clearSelection, so the count reflects the cleared selection.
		fragment.updateSelectionCount();
		fragment.setMenuVisible(false);

		// Edit mode and search are kept apart: an open search view is closed when edit mode
		// starts.
		if (MenuItemCompat.isActionViewExpanded(fragment.searchMenuItem)) {
			MenuItemCompat.collapseActionView(fragment.searchMenuItem);
		}
		return true;
	}

	final EpisodeListFragment fragment ;
	EpisodeListEditModeListener(EpisodeListFragment fragment){
		this.fragment=fragment ;
	}

}
