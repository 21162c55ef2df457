/*
 * Same trimming as FileCache, applied to the external cache folder with a 50 MB limit; when that
 * folder is unavailable the directory is null and cleanUp does nothing.
 */
package msa.apps.podcastplayer.util.cache;

import android.content.Context;

/**
 * The external cache folder, where artwork is kept when storage access is allowed.
 */
public class ImageCache extends FileCache {
	private static ImageCache instance;

	private ImageCache(Context context) {
		super(context.getExternalCacheDir(), 50L * 1024 * 1024);
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null)
			instance = new ImageCache(context);
		return instance;
	}
}
