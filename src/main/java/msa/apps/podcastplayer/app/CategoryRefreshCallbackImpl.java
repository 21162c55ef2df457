/*
 * Handles refresh results for a DiscoverFragment: after a successful refresh while the all-genres
 * label is selected, it redraws the category list and updates its empty view, and both callbacks
 * then call stopRefreshing.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import com.sydevex.app.R;

class CategoryRefreshCallbackImpl implements RefreshCallback {

	final DiscoverFragment owner;

	CategoryRefreshCallbackImpl(DiscoverFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletedWithResult(boolean result) {
		try {
			if (result) {
				// With any other genre selected, a successful result leaves the category list
				// untouched.
				if (DiscoverFragment.selectedGenre.equals(DiscoverFragment.allGenresLabel)) {
					owner.categoryAdapter.notifyDataSetChanged();
					View listView = owner.findView(R.id.categoryList);
					owner.showEmptyView(owner.categoryAdapter, listView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try so that an exception while updating the list still ends the
		// refresh.
		owner.stopRefreshing();						
	}

	@Override
	public void onCompleted() {
		owner.stopRefreshing();
	}
}
