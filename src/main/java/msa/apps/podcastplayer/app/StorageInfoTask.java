/*
 * Builds the download status line on a pooled thread from the total play time of downloads and the
 * used storage against the quota. The line is then written to the fragment's status text view.
 */
package msa.apps.podcastplayer.app;

import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;
import msa.apps.podcastplayer.util.TimeFormatter;

class StorageInfoTask extends ThreadPoolTask {

	final DownloadListFragment fragment;

	/**
	 * These defaults are shown when loading fails: an empty size and zero play time.
	 */
	private String usedSpace = "";
	private long playTime = 0;

	StorageInfoTask(DownloadListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return loadStorageInfo();
	}

	@Override
	protected void onPostExecute(Object result) {
		showStorageInfo((Boolean) result);
	}

	protected Boolean loadStorageInfo(Void... arg0) {
		// The three loads sit in separate try blocks, so one failing leaves only its own value at
		// the default.
		try {
			playTime = DbManager.INSTANCE.downloadTable.getTotalDurationSeconds();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppPreferences.refreshSortItems(false, fragment.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// For example, a label "X" and a quota of 5 give "X/5 GB".
			usedSpace = DownloadManager.INSTANCE.getStorageLabel() + "/"
					+ AppPreferences.getDownloadStorageQuota() + " GB";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void showStorageInfo(Boolean result) {
		try {
			StringBuilder sb = new StringBuilder();
			// The text joins the used label, the space figure, a period, the play-time label, a
			// colon and the formatted duration.
			sb.append(fragment.getString(R.string.used_)).append(usedSpace).append(". ")
					.append(fragment.getString(R.string.total_play_time)).append(": ")
					.append(TimeFormatter.formatDuration(playTime));

			((TextView) fragment.findView(R.id.textView_download_status)).setText(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
