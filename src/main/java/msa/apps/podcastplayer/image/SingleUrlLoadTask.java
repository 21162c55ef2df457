package msa.apps.podcastplayer.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import msa.apps.podcastplayer.util.FileUtils;
import nls.apps.task.BackgroundTask;

/**
 * Loads one url from cache or a local file only. It never downloads or reads metadata, and a miss
 * leaves the view unchanged.
 */
class SingleUrlLoadTask extends BackgroundTask {
	final ImageLoader loader;
	final String url;
	final ImageView imageView;

	SingleUrlLoadTask(final ImageLoader loader, final String url, final ImageView imageView) {
		this.loader = loader;
		this.url = url;
		this.imageView = imageView;
	}

	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap) result);
	}

	@Override
	protected Object doInBackground() {
		return loadBitmap();
	}

	/**
	 * Loads bitmap for {@link #url} from cache or from a local file.
	 * 
	 * @return Loaded bitmap
	 */
	protected Bitmap loadBitmap() {
		// load bitmap from cache
		Bitmap bitmap = ImageCache.getInstance().loadBitmap(loader.context, url,
				loader.width, loader.height);

		// try to load from storage file
		if (bitmap == null)
			if (url != null && FileUtils.fileExists(url)) {
				bitmap = BitmapUtils.loadBitmapFile(url, loader.width, loader.height);
				// A bitmap read from a file goes into memory under the size key, so the next
				// display hits the cache.
				if (bitmap != null) {
					final String cacheKey = ImageCache.buildCacheKey(url,
							loader.width, loader.height);
					ImageCache.getInstance().putMemoryBitmap(cacheKey, bitmap);
				}
			}

		return bitmap;
	}

	/**
	 * Sets loaded bitmap on the {@link ImageView} and passes it to the listener.
	 * 
	 * @param result
	 *            Result from {@link #loadBitmap()}.
	 */
	protected void showBitmap(final Bitmap result) {
		// pass bitmap to user's listener if he/she wants, and set it to its
		// image view placeholder.
		if (result != null && !result.isRecycled()) {
			// fromLastUrl is always true because this task has only one url.
			if (loader.imageListener != null)
				loader.imageListener.onImageLoaded(url, result, true);

			if (imageView != null) {
				imageView.setImageBitmap(result);
				loader.setViewUrl(imageView, url);
			}
		}
	}
}
