/*
 * Sorts files by name without regard to case, so "b.mp3" and "B.mp3" compare equal; the folders in
 * the paths are not compared.
 */
package msa.apps.podcastplayer.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case.
 */
public class FileComparator implements Comparator<File> {
	@Override
	public int compare(File first, File second) {
		return first.getName().compareToIgnoreCase(second.getName());
	}
}
