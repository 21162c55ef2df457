package msa.apps.podcastplayer.app;

import nls.apps.ui.list.BackgroundTaskListener;

class ProgressListener implements BackgroundTaskListener {

	@Override
	public void onTaskStarted(int taskId) {
		// Pull-to-refresh is disabled while any task runs.
		if (fragment.swipeRefreshLayout != null) {
			fragment.swipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	public void onTaskFinished(int taskId) {

		// On finish, the fragment's own swipeEnabled flag is restored instead of forcing swipe on.
		fragment.setSwipeEnabled(fragment.swipeEnabled);
	}

	
	final EpisodeListFragment fragment ;

	ProgressListener(EpisodeListFragment fragment) {
		this.fragment = fragment;
	}

}
