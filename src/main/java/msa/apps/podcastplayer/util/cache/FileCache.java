/*
 * Keeps one cache folder under a byte limit. cleanUp walks all nested files, sorts them newest
 * write first, and deletes every file once the running total passes the limit.
 */
package msa.apps.podcastplayer.util.cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's cache folder (fetched lists, restore copies, artwork kept internally). cleanUp trims it
 * to its size limit, dropping the least recently written files first.
 */
public class FileCache {
	private static FileCache instance;

	private final File dir;
	private final long maxBytes;

	/**
	 * Protected so subclasses can point at another folder and limit.
	 */
	protected FileCache(File dir, long maxBytes) {
		this.dir = dir;
		this.maxBytes = maxBytes;
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null)
			instance = new FileCache(context.getCacheDir(), 20L * 1024 * 1024);
		return instance;
	}

	public void cleanUp() {
		if (dir == null)
			return;
		List<File> files = new ArrayList<File>();
		collectFiles(dir, files);
		// newest first, so the files past the limit are the oldest
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long total = 0;
		for (File f : files) {
			total += f.length();
			// The total keeps counting deleted files, so everything from the crossing file on
			// goes: with a 20 MB limit and three 8 MB files, the third is deleted. Folders
			// themselves are never removed.
			if (total > maxBytes)
				f.delete();
		}
	}

	private static void collectFiles(File folder, List<File> files) {
		File[] children = folder.listFiles();
		// listFiles gives null for a missing or unreadable folder, which adds nothing.
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory())
				collectFiles(f, files);
			else
				files.add(f);
		}
	}
}
