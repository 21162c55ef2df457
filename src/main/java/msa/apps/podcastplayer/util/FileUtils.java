/*
 * Static file helpers for copying and moving files, listing and sorting directory contents, and
 * naming files. They also measure sizes, test writability, and zip or unzip archives.
 * moveFilesAsync and copyFileAsync start a new thread per call, through FileMoveTask and
 * FileCopyTask, and give no completion signal. listFiles and listSortedFiles create the directory
 * before reading it and return null when it cannot be read. unzipFile resolves every entry through
 * entryFile, which refuses paths that leave the target directory.
 */
package msa.apps.podcastplayer.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import msa.apps.podcastplayer.settings.TimeUtils;

/**
 * Utility methods.
 */
public class FileUtils {

	/**
	 * Copy file.
	 * @param src
	 * @param dst
	 * @param keepSrc
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst, boolean keepSrc) throws IOException {
		// Opening either stream throws IOException to the caller. Errors during the transfer
		// itself are printed and swallowed.
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();

		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
			if (!keepSrc) {
				// The source is deleted only after transferTo returns without throwing.
				src.delete();
			}
		} catch (Exception e) {
			DebugLog.error("error copy");
			e.printStackTrace();
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	
	/**
	 * Move files from srcDir to destDir.
	 * @param srcDir
	 * @param destDir
	 * @param includeHidden
	 */
	public static void moveFilesAsync(String srcDir, String destDir, boolean includeHidden) {
		try {
			File srcFile = new File(srcDir);
			try {
				// Both directories are created first, so listing the source never fails because
				// the directory is missing.
				srcFile.mkdirs();
			} catch (SecurityException e) {
				DebugLog.error("unable to write on the sd card ");
			}

			File destFile = new File(destDir);
			try {
				destFile.mkdirs();
			} catch (SecurityException e) {
				DebugLog.error("unable to write on the sd card ");
			}

			List<File> list = listFiles(srcFile, includeHidden);
			// With nothing to move, the source directory is deleted right away; otherwise
			// FileMoveTask deletes it after copying.
			if (list != null && list.size() != 0) {
				new Thread(new FileMoveTask(list, destDir, srcFile)).start();
			} else {
				srcFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Get the list of files.
	 * 
	 * @param dir
	 * @param includeHidden
	 * @return
	 */
	public static List<File> listFiles(final File dir, boolean includeHidden) {
		List<File> list = null;
		if (dir != null) {
			list = listSortedFiles(dir, includeHidden, SortOrder.None);
		}
		return list;
	}

	/**
	 * Get the list of files.
	 * 
	 * @param dir
	 * @param includeHidden
	 * @return
	 */
	public static List<File> listSortedFiles(final File dir, boolean includeHidden, SortOrder sortOrder) {
		try {
			// Listing creates the directory as a side effect, so a directory that did not exist
			// comes back as an empty list rather than null.
			dir.mkdirs();
		} catch (SecurityException e) {
			DebugLog.error("unable to write on the sd card ");
		}

		List<File> list = new ArrayList<File>();
		if (dir.exists() && dir.canRead()) {
			FilenameFilter filter = new ReadableFileFilter(includeHidden);
			String[] items = dir.list(filter);
			File f;
			for (String item : items) {
				f = new File(dir, item);
				// The filter already drops directories and unreadable entries; this re-checks each
				// File built from the directory and name.
				if (!f.isDirectory() && f.canRead()) {
					list.add(f);
				}
			}
			// Asc uses FileComparator's order and Desc reverses it; None keeps the order returned
			// by File.list.
			if (sortOrder != SortOrder.None) {
				Collections.sort(list, new FileComparator());
				if (sortOrder == SortOrder.Desc) {
					Collections.reverse(list);
				}
			}
		} else {
			// Null means the directory does not exist or cannot be read, which callers must tell
			// apart from an empty list.
			list = null;
		}

		return list;
	}

	public static void deleteFile(String filePath) {
		try {
			File f = new File(filePath);
			if (f != null && f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean fileExists(String filePath) {
		boolean exists = false;
		try {
			File f = new File(filePath);
			if (f != null && f.exists()) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	public static String truncateFileExtension(String localFileUrl) {
		String fileName = null;
		if (localFileUrl != null) {
			try {
				// Input with no '/' returns null. Otherwise the name after the last '/' is taken.
				// If its extension, counted from the last dot, is longer than five characters, it
				// is cut to the dot plus four characters when the fifth character after the dot is
				// accepted by TimeUtils.isAlphabetic or isNumeric, and to the dot plus three
				// otherwise. For example, "song.mp3?id=1" becomes "song.mp3" when '?' is rejected.
				int index = localFileUrl.lastIndexOf("/");
				if (index != -1) {
					fileName = localFileUrl.substring(index + 1);
					int index1 = fileName.lastIndexOf(".");
					if (index1 != -1 && fileName.substring(index1).length() > 5) {
						String fileExtensionCharUnknown = Character.toString(fileName
								.charAt(index1 + 4));
						if (TimeUtils.isAlphabetic(fileExtensionCharUnknown)
								|| TimeUtils.isNumeric(fileExtensionCharUnknown)) {
							fileName = fileName.substring(0, index1 + 5);
						} else {
							fileName = fileName.substring(0, index1 + 4);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				fileName = null;
			}
		}
		return fileName;
	}

	public static String sanitizeFileName(String fileName) {
		if (fileName != null) {

			// Remove problematic characters from the filename
			// ?, \, /, :, |, <, >, *
			fileName = fileName.replaceAll("[\\?\\\\/:|<>\\*]", " ");
			// Replace runs of white space with underscores
			fileName = fileName.replaceAll("\\s+", "_");
		}
		// For example, "a:b  c" first becomes "a b  c" and then "a_b_c"; null passes through
		// unchanged.
		return fileName;
	}

	/**
	 * Returns the extension of the file with '.' as the first character.
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getExtension(String fileName) {
		String ext = null;
		if (fileName != null) {
			// get the file extension including the '.'
			int lastDotIndex = fileName.lastIndexOf(".");
			if (lastDotIndex != -1) {
				ext = fileName.substring(lastDotIndex);
			}
		}
		return ext;
	}

	/**
	 * Avoid same filename. Go to loop until a file with that name doesn't
	 * exist.
	 * 
	 * @param name
	 * @param ext
	 * @param path
	 * @return
	 */
	public static String uniqueFileName(String name, String ext, String path) {
		// A null ext adds no extension. Each clash appends another "(2)", so "a.mp3" becomes
		// "a(2).mp3", then "a(2)(2).mp3".
		String result = name + ((ext != null) ? ext : "");
		File file = new File(path, result);

		while (file.exists()) {
			name = name + "(2)";
			result = name + ((ext != null) ? ext : "");
			file = new File(path, result);
		}

		return result;
	}

	public static String formatFileSize(String targetPath) {
		long sizeInBytes = getPathSize(targetPath);
		String formatedSize = "0";
		if (sizeInBytes > 0) {
			if (sizeInBytes < 1024) {
				formatedSize = sizeInBytes + " B";
			} else {
				// The unit is the whole power of 1024 below the size. For 5,000,000 bytes, log
				// ratio is about 2.21, giving unit 2 and 'M', and 5,000,000 / 1,048,576 is "4.77
				// MB". Sizes of zero or less return "0" with no unit.
				int unit = (int) (Math.log(sizeInBytes) / Math.log(1024));
				String prefix = "" + "KMGTPE".charAt(unit - 1);
				formatedSize = String.format("%.2f %sB", sizeInBytes / Math.pow(1024, unit), prefix);
			}
		}
		return formatedSize;
	}

	public static long getPathSize(String path) {
		long sizeInBytes = 0L;
		if (path != null) {
			File p = new File(path);
			if (p.exists()) {
				sizeInBytes = FileUtils.getDirectorySize(p);
			}
		}
		return sizeInBytes;
	}

	public static long getDirectorySize(File directory) {
		long sizeInBytes = 0L;
		if (directory.exists()) {

			File[] files = directory.listFiles();
			if (files == null) {
				// listFiles returns null for a plain file or an unreadable directory. A file gives
				// its own length; an unreadable directory gives 0.
				return directory.isFile() ? directory.length() : sizeInBytes;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					sizeInBytes += getDirectorySize(files[i]);
				} else {
					sizeInBytes += files[i].length();
				}
			}
		}
		return sizeInBytes;
	}

	/**
	 * Test whether the argument directory is writable. There are many reasons
	 * that a directory might not be writable, for example if the filesystem is
	 * read-only.
	 * 
	 * @param directory
	 * @return Return true if the method was able to successfully write to the
	 *         directory, false otherwise.
	 */
	public static boolean canWriteToDir(File directory) {
		try {
			// Writability is proved by actually creating a temporary file in the directory; any
			// IOException means false.
			File f = File.createTempFile("_prp_", "_prp_", directory);
			try {
				f.delete();
			} catch (Exception e) {
				// the temporary file could be created, a failed delete is ignored
			}
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}
	
	/**
	 * Takes an array of files and zips them to file fn
	 */
	public static void zipFiles(File[] files, String fn) {
		FileOutputStream fos;
		ZipOutputStream zos;

		try {
			fos = new FileOutputStream(fn);
			zos = new ZipOutputStream(new BufferedOutputStream(fos));
	
			// The 80000-byte buffer is shared by every entry. Entries use only the file name, so
			// two files with the same name make putNextEntry throw, which ends zipping in the
			// catch.
			byte data[] = new byte[80000];
	
		    // zip files
			for (File file : files) {
				if (file != null) {
	
					FileInputStream instream = new FileInputStream(file);
					BufferedInputStream origin = new BufferedInputStream(instream, 80000);
					ZipEntry entry = new ZipEntry(file.getName());
					zos.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, 80000)) != -1) {
						zos.write(data, 0, count);
					}
	
					origin.close();
				}
			}
			zos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unzips the file f to directory with given path.
	 */
	public static void unzipFile(File f, String path) {
		// make sure directory exists
		ensureDirectory(path);

		// extract the zip
		ZipEntry entry;
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(f));
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					// Directory entries go through entryFile outside the inner try, so a rejected
					// directory path stops the whole extraction. A rejected file entry is printed
					// and skipped.
					ensureDirectory(entryFile(path, entry.getName()).getPath());
				} else {
					try {
						BufferedOutputStream fout = new BufferedOutputStream(
								new FileOutputStream(entryFile(path, entry.getName())));
						byte b[] = new byte[1024];
						int n;
						while ((n = zin.read(b)) != -1) {
							fout.write(b, 0, n);
						}
						fout.flush();
						fout.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				zin.closeEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static File entryFile(String path, String name) throws IOException {
		// Both paths are made canonical so that ".." segments and links are resolved before
		// comparison. For example, base "/out" with name "../x" resolves outside the base and
		// throws.
		File base = new File(path, "").getCanonicalFile();
		File target = new File(path, name).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as "/outside" from passing a prefix test
		// against "/out".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry outside of target directory: " + name);
		}
		// The returned File is built from the raw path and name, not from the canonical form.
		return new File(path, name);
	}

	private static void ensureDirectory(String filename) {
		File file = new File(filename);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}
	
	public static void copyFileAsync(final File src, final File dst, final boolean keepSrc) {
		// Each call starts a new thread, and the caller is not told when the copy finishes.
		new Thread(new FileCopyTask(src, dst, keepSrc)).start();
	}
}
