/*
 * Writes the file picked in the radio image dialog into the parent listener's field as the
 * directory, a separator, then the file name.
 */
package msa.apps.podcastplayer.app.preferences;

import java.io.File;

import msa.apps.podcastplayer.app.FileSelectionListener;

class RadioFolderCallback implements FileSelectionListener {

	final BrowseFolderClickListener parent;
	
	RadioFolderCallback(BrowseFolderClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onFileSelected(String directory, String fileName) {
		// Nothing changes when directory is null.
		if (directory != null) {
			parent.text.setText(directory + File.separator + fileName);
        }
	}
}
