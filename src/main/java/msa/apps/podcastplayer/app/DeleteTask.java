/*
 * Deletes downloads for a collection of uuids on a pooled thread, then clears the shared selection
 * and refreshes the selection count.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;
import java.util.List;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;
import msa.apps.podcastplayer.adapter.DownloadListAdapter;

class DeleteTask extends ThreadPoolTask {

	final DownloadListFragment fragment;

	final Collection collection;

	/**
	 * When set, the same uuids are also removed from the playlist table after the downloads are
	 * deleted.
	 */
	final boolean addToPlaylist;

	private List items = null;

	DeleteTask(DownloadListFragment fragment, Collection collection, boolean addToPlaylist) {
		super();
		this.fragment = fragment;
		this.collection = collection;
		this.addToPlaylist = addToPlaylist;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return deleteDownloads();
	}

	@Override
	protected void onPostExecute(Object result) {
		onDeleted((Boolean) result);
	}

	protected Boolean deleteDownloads(Void... arg0) {
		try {
			// The collection is copied into a String array, so it must hold only uuid strings.
			DownloadManager.INSTANCE.deleteDownloads((String[]) collection.toArray(new String[collection
					.size()]));
			if (addToPlaylist) {
				DbManager.INSTANCE.playlistTable.deleteUuids(collection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always null, and onDeleted ignores it.
		return null;
	}

	protected void onDeleted(Boolean result) {
		DownloadListAdapter.clearSelected();
		fragment.updateSelectionCount();
	}
}
