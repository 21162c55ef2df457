/*
 * Flips the fragment's editMode flag on a pooled thread and updates the shared selection. On
 * completion it refreshes the list state and the selection count.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class ToggleDownloadModeTask extends ThreadPoolTask {

	final DownloadListFragment fragment;

	ToggleDownloadModeTask(DownloadListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return toggleDownloadMode();
	}

	@Override
	protected void onPostExecute(Object result) {
		refreshState((Boolean) result);
	}

	protected Boolean toggleDownloadMode(Void... arg0) {
		try {
			// When editMode was true it becomes false and every download is selected. When it was
			// false it becomes true and the selection is cleared.
			if (fragment.editMode) {
				fragment.editMode = false;
				DownloadListAdapter.setSelected(DownloadManager.INSTANCE.getAllDownloads());
			} else {
				fragment.editMode = true;
				DownloadListAdapter.clearSelected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always true, even if the toggle threw.
		return true;
	}

	protected void refreshState(Boolean result) {
		fragment.onDownloadStateChanged();
		fragment.updateSelectionCount();
	}
}
