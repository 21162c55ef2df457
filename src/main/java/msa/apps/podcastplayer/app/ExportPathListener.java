/*
 * Receives the location chosen in the file browser, remembers it as the next default, then starts
 * the export of the selected downloads.
 */
package msa.apps.podcastplayer.app;

import android.content.SharedPreferences;

import java.io.File;
import java.util.Collection;

class ExportPathListener implements FileChooserListener {
	final DownloadListFragment fragment;
	final SharedPreferences preferences;
	final Collection selectedItems;

	ExportPathListener(DownloadListFragment fragment, SharedPreferences preferences, Collection selectedItems) {
		this.fragment = fragment;
		this.preferences = preferences;
		this.selectedItems = selectedItems;
	}

	@Override
	public void onFileChosen(String path, String extension) {
		SharedPreferences.Editor editor = preferences.edit();
		// Saved under the same "lastExportPath" key that showExportDialog reads, so the next
		// export opens in this folder.
		editor.putString("lastExportPath", path);
		editor.commit();
		fragment.exportDownloads(new File(path), selectedItems);
	}
}
