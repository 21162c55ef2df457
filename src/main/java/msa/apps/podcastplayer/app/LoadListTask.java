/*
 * Reloads the sorted download list on a pooled thread and pushes it into the existing list
 * adapter. Unlike the initial load, it never creates an adapter. If the list view or a
 * DownloadListAdapter is missing, the items are not shown, though a refresh is still requested.
 */
package msa.apps.podcastplayer.app;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydevex.app.R;

import java.util.List;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class LoadListTask extends ThreadPoolTask {

	final DownloadListFragment fragment;

	private List downloads = null;

	LoadListTask(DownloadListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return loadItems();
	}

	@Override
	protected void onPostExecute(Object result) {
		updateList((Boolean) result);
	}

	protected Boolean loadItems(Void... arg0) {
		try {
			downloads = DownloadManager.INSTANCE.getDownloadList(AppPreferences.getDownloadListSort());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always null, and updateList does not read it.
		return null;
	}

	protected void updateList(Boolean result) {
		try {
			ListView lv = (ListView) fragment.findView(R.id.list_download);
			if (lv != null) {
				ListAdapter adapter = lv.getAdapter();
				if (adapter != null && adapter instanceof DownloadListAdapter) {
					DownloadListAdapter downloadListAdapter = (DownloadListAdapter) adapter;
					downloadListAdapter.setItems(downloads);
					downloadListAdapter.notifyDataSetChanged();
					fragment.restoreListState();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs outside the try, so the refresh is requested even when updating the list
		// fails.
		fragment.onRefreshRequested();
	}
}
