/*
 * Reuses ExternalDiskCache unchanged but on an images folder in the internal cache; as a separate
 * singleton it has its own alias map, so aliases registered on one cache are not seen by the
 * other.
 */
package msa.apps.podcastplayer.util.cache;

import android.content.Context;

import java.io.File;

/**
 * The same disk cache kept in the app's internal cache folder, used when external storage is not
 * available or not allowed.
 */
public class InternalDiskCache extends ExternalDiskCache {
	private static InternalDiskCache instance;

	private InternalDiskCache(File dir) {
		super(dir);
	}

	public static synchronized InternalDiskCache getInstance(Context context) {
		if (instance == null)
			instance = new InternalDiskCache(new File(context.getCacheDir(), "images"));
		return instance;
	}
}
