/*
 * Coordinates row swipes with the episode list's pull-to-refresh layout. Starting a swipe turns
 * refresh off, and ending it hands the fragment's stored swipeEnabled flag back to
 * setSwipeEnabled. Neither callback uses its position argument.
 */
package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.SwipeListener;

class EpisodeRowSwipeListener implements SwipeListener {

	@Override
	public void onSwipeStart(int position) {
		// Pull-to-refresh is disabled while a row is swiped.
		if (fragment.swipeRefreshLayout != null) {
			fragment.swipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	public void onSwipeEnd(int position) {

		// On finish, the fragment's own swipeEnabled flag is restored instead of forcing swipe on.
		fragment.setSwipeEnabled(fragment.swipeEnabled);
	}

	
	final EpisodeListFragment fragment ;

	EpisodeRowSwipeListener(EpisodeListFragment fragment) {
		this.fragment = fragment;
	}

}
