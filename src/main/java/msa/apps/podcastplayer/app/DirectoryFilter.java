/*
 * Narrows a FileBrowserDialog listing to readable subdirectories. Hidden entries are dropped
 * unless the dialog's showHiddenFiles flag is true, and plain files are always rejected.
 */
package msa.apps.podcastplayer.app;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilter implements FilenameFilter{
	DirectoryFilter(FileBrowserDialog dialog){
		this.dialog=dialog;
	}
	
	final FileBrowserDialog dialog;
	
	@Override
	public boolean accept(File dir, String filename) {
		File sel = new File(dir, filename);
		boolean showReadableFile = dialog.showHiddenFiles ? true
				: !sel.isHidden();
		if (!sel.isDirectory())
			return false;
		if (!showReadableFile)
			return false;
		return sel.canRead();
	}
}
