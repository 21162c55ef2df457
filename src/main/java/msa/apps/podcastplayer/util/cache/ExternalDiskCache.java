/*
 * Stores byte arrays or streams as files named by the MD5 hex of a key in one folder, and resolves
 * lookups through an in-memory alias map first. The map lasts only as long as the object while the
 * files stay on disk, so aliases must be registered again in a new process. Writes create the
 * folder on demand.
 */
package msa.apps.podcastplayer.util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Disk cache of downloaded artwork in the external cache folder. Each entry is a file named by the
 * MD5 of its key; putKey lets a second key find the file stored under a first one.
 */
public class ExternalDiskCache {
	/**
	 * One shared instance per process, created lazily under the class lock.
	 */
	private static ExternalDiskCache instance;

	private final File dir;
	/**
	 * Maps alias to stored key; putKey and getCachedFile synchronize on the map itself.
	 */
	private final HashMap<String, String> aliases = new HashMap<String, String>();

	ExternalDiskCache(File dir) {
		this.dir = dir;
	}

	public static synchronized ExternalDiskCache getInstance(Context context) {
		if (instance == null)
			instance = new ExternalDiskCache(new File(context.getExternalCacheDir(), "images"));
		return instance;
	}

	/**
	 * Stores the data under the key and returns the path of the file written.
	 */
	public String putBytes(String key, byte[] data) throws IOException {
		File file = fileFor(key);
		// An existing file for the same key is overwritten.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Stores the stream's content under the key and returns the path of the file written. The
	 * stream is read to its end and closed; length is the expected size (0 or less when unknown),
	 * and a file of another size is deleted and reported as an IOException.
	 */
	public String putStream(String key, InputStream data, long length) throws IOException {
		File file = fileFor(key);
		long total = 0;
		boolean complete = false;
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = data.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
			}
			// Set only after the whole stream is copied; if reading or writing throws, finally
			// removes the partial file before the exception leaves.
			complete = true;
		} finally {
			if (!complete)
				file.delete();
			out.close();
			data.close();
		}
		// With 5000 bytes expected and 4096 received, the file is deleted and the IOException
		// reports 4096 of 5000.
		if (length > 0 && total != length) {
			file.delete();
			throw new IOException("incomplete download: " + total + " of " + length + " bytes");
		}
		return file.getAbsolutePath();
	}

	/**
	 * Makes alias find the entry stored under key.
	 */
	public void putKey(String key, String alias) {
		synchronized (aliases) {
			// Aliases resolve one step only, so an alias of an alias is not followed; a repeated
			// alias points to the latest key.
			aliases.put(alias, key);
		}
	}

	/**
	 * The path of the file cached for the key, or null when there is none.
	 */
	public String getCachedFile(String key) {
		String target;
		synchronized (aliases) {
			target = aliases.get(key);
		}
		// Only existence is checked; a key with no alias falls back to its own file name.
		File file = new File(dir, fileName(target != null ? target : key));
		return file.exists() ? file.getAbsolutePath() : null;
	}

	private File fileFor(String key) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		return new File(dir, fileName(key));
	}

	private static String fileName(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// BigInteger with sign 1 reads the digest as positive, and %032x pads to 32 digits so
			// leading zero bytes keep the name length fixed.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// If MD5 or UTF-8 cannot be had, the name falls back to the string hash, which
			// different keys can share.
			return Integer.toHexString(key.hashCode());
		}
	}
}
