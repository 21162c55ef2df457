/*
 * Opens a folder when a file-browser row is tapped. The row's name is joined to the current
 * directory, and only a readable directory becomes the new current one. The entry list, the
 * adapter and the path label are then refreshed in that order.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class EntryClickListener implements AdapterView.OnItemClickListener{
	EntryClickListener(FileBrowserDialog dialog){
		this.dialog=dialog;
	}
	
	final FileBrowserDialog dialog;
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		String v = ((FileBrowserPanelItem) this.dialog.entries.get(position)).name;
		File f = new File(this.dialog.currentDirectory + "/" + v);
		// Taps on files or unreadable folders are ignored.
		if (f.isDirectory()) {
			if (f.canRead()) {
				this.dialog.currentDirectory = new File(f + "");
				this.dialog.refreshEntries();
				this.dialog.adapter.notifyDataSetChanged();
				this.dialog.updateDirectoryView();
			}
		}
	}
};
