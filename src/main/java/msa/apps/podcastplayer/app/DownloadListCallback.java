/*
 * Receives swipe start and end notifications from the SelectionController that
 * DownloadListFragment installs on its list view; both handlers leave the list unchanged.
 */
package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.SwipeListener;

class DownloadListCallback implements SwipeListener {
	final DownloadListFragment fragment;

	DownloadListCallback(DownloadListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSwipeStart(int position) {

	}

	@Override
	public void onSwipeEnd(int position) {

	}
}
