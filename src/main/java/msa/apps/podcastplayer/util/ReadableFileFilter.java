/*
 * A FilenameFilter for directory listings that accepts only readable non-directories, excluding
 * hidden ones unless includeHidden is set.
 */
package msa.apps.podcastplayer.util;

import java.io.File;
import java.io.FilenameFilter;

final class ReadableFileFilter implements FilenameFilter {
	final boolean includeHidden;

	ReadableFileFilter(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	@Override
	public boolean accept(File dir, String name) {
		File f = new File(dir, name);
		// Hidden entries pass only when includeHidden is true.
		return ((this.includeHidden || !f.isHidden()) && (!f.isDirectory()) && (f.canRead()));
    }
}
