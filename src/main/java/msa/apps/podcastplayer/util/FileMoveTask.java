/*
 * A Runnable that moves a list of files into a destination directory on a background thread, then
 * tries to remove the source directory.
 */
package msa.apps.podcastplayer.util;

import java.io.File;
import java.util.List;

final class FileMoveTask implements Runnable {
	final List<File> items;
	final String rightPath;
	final File toBeDeleted;

	FileMoveTask(List<File> list, String destDir, final File srcDir) {
		this.items = list;
		this.rightPath = destDir;
		this.toBeDeleted = srcDir;
	}

	@Override
	public void run() {
		try {
			String name;

			for (File item : items) {
				try {
					name = item.getName();
					// Items with an empty name are skipped. Each copy deletes its source, and a
					// failing item is printed without stopping the rest.
					if (name != null && name.length() != 0) {
						File destination = new File(rightPath, name);

						FileUtils.copyFile(item, destination, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// File.delete removes a directory only if it is empty, so any file that failed to move
			// keeps the source directory.
			toBeDeleted.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
