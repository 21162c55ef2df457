/*
 * Loads the sorted download list on a background thread and shows it if the fragment is still
 * resumed. The task tags itself with a random request id, which the fragment stores as its current
 * id and matchesId compares against. On success it builds or refreshes the list adapter, restores
 * list state and asks for a refresh.
 */
package msa.apps.podcastplayer.app;

import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydevex.app.R;

import java.util.List;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.AppPreferences;

class DownloadLoadTask extends LoadTask {

	final DownloadListFragment fragment;

	private List downloads = null;

	/**
	 * Field initializers run before the constructor body, so this id is already set when the
	 * constructor hands it to the fragment.
	 */
	private long requestId = (long) (System.currentTimeMillis() * Math.random());

	@Override
	protected Boolean doInBackground(Void... arg0) {
		return loadDownloads(arg0);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoaded(result);
	}

	public DownloadLoadTask(DownloadListFragment fragment) {
		super(fragment);
		this.fragment = fragment;

		fragment.setCurrentId(requestId);
	}

	@Override
	protected boolean matchesId(long id) {
		return id == requestId;
	}

	protected synchronized Boolean loadDownloads(Void... arg0) {
		boolean done = false;
		try {
			downloads = DownloadManager.INSTANCE.getDownloadList(AppPreferences
					.getDownloadListSort());
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed sort-item refresh is only logged. The result is true only when the list was
		// read.
		try {
			AppPreferences.refreshSortItems(false, fragment.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return done;
	}

	protected void onLoaded(Boolean result) {

		// If the fragment is no longer resumed, the loaded list is dropped without touching any
		// views.
		if (!fragment.isFragmentResumed()) {
			return;
		}

		fragment.setActionBarVisible(false);
		fragment.onFirstVisible();

		fragment.onLoadingChanged(result);

		if (!result) {
			Log.e("DownloadListFragment", "DownloadLoadAsyncTask Error");
		} else {
			updateListView();
			fragment.restoreListState();
			fragment.onRefreshRequested();
		}
	}

	protected void updateListView() {
		try {
			ListView lv = (ListView) fragment.findView(R.id.list_download);
			if (lv == null) {
				return;
			}
			ListAdapter adapter = lv.getAdapter();
			// The first load creates the adapter and wires its click and swipe listeners to this
			// task. Later loads only swap in the new items.
			if (adapter == null) {
				DownloadListAdapter downloadListAdapter = new DownloadListAdapter(
						fragment.getActivity());
				downloadListAdapter
						.setDecorator(new AdapterItemClickListener(this));
				downloadListAdapter.setListener(new AdapterActionListener(
						this, downloadListAdapter));
				downloadListAdapter.setItems(downloads);
				lv.setAdapter(downloadListAdapter);
			} else {
				if (adapter instanceof DownloadListAdapter) {
					DownloadListAdapter downloadListAdapter = (DownloadListAdapter) adapter;
					downloadListAdapter.setItems(downloads);
					downloadListAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
