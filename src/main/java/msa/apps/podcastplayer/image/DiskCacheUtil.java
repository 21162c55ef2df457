package msa.apps.podcastplayer.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.cache.ExternalDiskCache;
import msa.apps.podcastplayer.util.cache.InternalDiskCache;

/**
 * Chooses between external and internal disk cache on each call. Every failure ends as a null file
 * name, never as an exception to the caller.
 */
public class DiskCacheUtil {

	/**
	 * Writes data to cache and returns cache file name. Requires WRITE_EXTERNAL_STORAGE permission
	 * if using external cache.
	 * 
	 * @return cache file name or null
	 */
	public static String writeCacheBytes(final Context context, final String cacheKey, final byte[] data) {
		String filename = null;
		// External cache is used only when its directory exists and the stored permission flag is
		// set. Otherwise the data goes to internal cache.
		if (isExternalCacheAvailable(context) && AppPreferences.getHasExtStoragePermission())
			try {
				filename = ExternalDiskCache.getInstance(context).putBytes(cacheKey, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			try {
				filename = InternalDiskCache.getInstance(context).putBytes(cacheKey, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return filename;
	}

	/**
	 * Writes data to cache and returns cache file name. Requires WRITE_EXTERNAL_STORAGE permission
	 * if using external cache.
	 * 
	 * @return cache file name or null
	 */
	public static String writeCacheStream(final Context context, final String url, final String cacheKey, final InputStream data, long length) {
		String filename = null;
		if (isExternalCacheAvailable(context) && AppPreferences.getHasExtStoragePermission())
			try {
				final ExternalDiskCache cache = ExternalDiskCache.getInstance(context);
				// The file is stored under the url, so ImageCache.loadBitmap still finds it by url
				// when the lookup by key misses.
				filename = cache.putStream(url, data, length);
				// map the cache key to the url entry
				cache.putKey(url, cacheKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			try {
				// internal cache stores the stream under the cache key
				filename = InternalDiskCache.getInstance(context).putStream(cacheKey, data, length);
			} catch (Exception e) {
				e.printStackTrace();
			}

		return filename;
	}

	/** Checks whether external cache is mounted. */
	private static boolean isExternalCacheAvailable(final Context context) {
		boolean available = false;
		try {
			// Any exception here counts as not available.
			available = context.getExternalCacheDir() != null;
		} catch (final Exception e) {
		}
		return available;
	}

	/** Loads bitmap from cache directory. */
	public static Bitmap decodeCachedBitmap(final Context context, final String url, final int reqWidth, final int reqHeight) {
		Bitmap bitmap = null;
		if (context != null && url != null) {
			String cachedFile;
			// External is tried first and a miss falls back to internal, so files written
			// internally while permission was missing are still found.
			if (isExternalCacheAvailable(context)) {
				cachedFile = findExternalCachedFile(context, url);
				if (cachedFile == null)
					cachedFile = findInternalCachedFile(context, url);
			} else
				cachedFile = findInternalCachedFile(context, url);

			// cachedFile is null here when neither cache holds the url.
			bitmap = BitmapUtils.loadBitmapFile(cachedFile, reqWidth, reqHeight);
		}
		return bitmap;
	}

	/** Looks for URL in external cache and returns cached file name if found. */
	private static String findExternalCachedFile(final Context context, final String url) {
		String filename = null;
		// Without the stored permission flag the external cache is not read, even when it is
		// mounted.
		if (context != null && url != null && isExternalCacheAvailable(context) && AppPreferences.getHasExtStoragePermission()) {
			ExternalDiskCache cache = null;
			try {
				cache = ExternalDiskCache.getInstance(context);
			} catch (final Exception e) {
				e.printStackTrace();
			}

			if (cache != null)
				filename = cache.getCachedFile(url);
		}
		return filename;
	}

	/** Looks for URL in internal cache and returns cached file name if found. */
	private static String findInternalCachedFile(final Context context, final String url) {
		String filename = null;
		if (context != null && url != null) {
			InternalDiskCache cache = null;
			try {
				cache = InternalDiskCache.getInstance(context);
			} catch (final Exception e) {
				e.printStackTrace();
			}

			if (cache != null)
				filename = cache.getCachedFile(url);
		}
		return filename;
	}
}
