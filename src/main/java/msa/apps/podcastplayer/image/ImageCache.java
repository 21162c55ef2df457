package msa.apps.podcastplayer.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Class for working with web bitmaps or meta images. ImageCache is divided into two separate caches. 
 * The largest cache is disk cache (either external or internal, see {@link DiskCacheUtil}), and the smaller is memory cache, which
 * stores last viewed images.
 * 
 * @see BitmapCache
 * 
 */
public class ImageCache {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ImageCache instance = null;

	/** Current in-memory cache of images. */
	private BitmapCache memoryCache;

	/** Returns ImageCache instance. */
	public static ImageCache getInstance() {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	/** Instantiate private memory cache. */
	private ImageCache() {
		initMemoryCache();
	}

	/** Initializes in-memory cache. */
	private void initMemoryCache() {
		if (memoryCache == null) {
			// Maximum heap size of this device in kilobytes.
			final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = memClass / 8;

			memoryCache = new BitmapCache(cacheSize);
		}
	}

	public void putMemoryBitmap(final String key, final Bitmap bitmap) {
		// An existing entry for the key is kept, so a second put with the same key does nothing.
		if (key != null && bitmap != null && memoryCache != null) {
			final Bitmap original = memoryCache.getBitmap(key);
			if (original == null)
				memoryCache.putBitmap(key, bitmap);
		}
	}

	/**
	 * Loads bitmap from memory cache or disk cache if such bitmap exists. If
	 * bitmap is not cached, <code>null</code> is returned.
	 */
	public Bitmap loadBitmap(final Context context, final String url, final int reqWidth, final int reqHeight) {
		Bitmap bitmap = null;
		final String key = buildCacheKey(url, reqWidth, reqHeight);
		bitmap = memoryCache.getBitmap(key);
		if (bitmap == null || bitmap.isRecycled()) {
			// Disk lookup goes by key first, then by url. Stream writes and external key mappings
			// use the key, while byte writes use the url.
			bitmap = DiskCacheUtil.decodeCachedBitmap(context, key, reqWidth, reqHeight);
			// try URL if key fails
			if (bitmap == null) {
				bitmap = DiskCacheUtil.decodeCachedBitmap(context, url, reqWidth, reqHeight);
			}

			if (bitmap != null)
				putMemoryBitmap(key, bitmap);
		}
		return bitmap;
	}

	public Bitmap getMemoryBitmap(final String key) {
		return memoryCache.getBitmap(key);
	}

	/**
	 * Height is not part of the key. For example, "a.png" at width 200 gives "a.png200" for any
	 * height.
	 */
	public static String buildCacheKey(final String url, final int reqWidth, final int reqHeight) {
		return url + reqWidth;
	}

	public String saveBytes(final Context context, final String url, final byte[] data) {
		return DiskCacheUtil.writeCacheBytes(context, url, data);
	}

	public String saveStream(final Context context, final String url, final String cacheKey, final InputStream data, long length) {
		return DiskCacheUtil.writeCacheStream(context, url, cacheKey, data, length);
	}
}
