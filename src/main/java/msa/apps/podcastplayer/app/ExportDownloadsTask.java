/*
 * Exports the selected download uuids to a file or folder on the task pool, then reports the path
 * on the main thread. The fragment creates it in exportDownloads after the user picks a location
 * through ExportPathListener.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

import java.io.File;
import java.util.Collection;

class ExportDownloadsTask extends ThreadPoolTask<Void, Void, Boolean> {
	final DownloadListFragment fragment;
	final File file;
	final Collection selectedItems;

	ExportDownloadsTask(DownloadListFragment fragment, File file, Collection selectedItems) {
		this.fragment = fragment;
		this.file = file;
		this.selectedItems = selectedItems;
	}

	@Override
	protected Boolean doInBackground(Void... unused) {
		// The uuid collection is copied into a String array, so each element must be a String.
		DownloadManager.INSTANCE.exportDownloads(file, (String[]) selectedItems.toArray(new String[selectedItems.size()]));
		return null;
	}

	/**
	 * The message goes out after every completed run, because doInBackground returns null and
	 * carries no outcome.
	 */
	@Override
	protected void onPostExecute(Boolean unused) {
		try {
			fragment.showInfoMessage(fragment.getString(R.string.podcast_exported_to_)
					+ file.getAbsolutePath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
