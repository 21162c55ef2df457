/*
 * Wraps an LruCache whose sizes are counted in kilobytes, so the constructor's limit and sizeOf
 * share one unit; get and put pass straight through, skipping null keys and bitmaps.
 */
package msa.apps.podcastplayer.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps, limited by size in kilobytes; the least recently used entries go first.
 */
public class BitmapCache {

	private final LruCache<String, Bitmap> cache;

	public BitmapCache(int maxKilobytes) {
		cache = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 200x200 ARGB_8888 bitmap of 160000 bytes counts as 156; the floor of 1 keeps
				// tiny bitmaps from counting as free.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmap(String key) {
		return key == null ? null : cache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		// LruCache rejects null keys and values, so these are dropped here instead of throwing.
		if (key != null && bitmap != null)
			cache.put(key, bitmap);
	}
}
