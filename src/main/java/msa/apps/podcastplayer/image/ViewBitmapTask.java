package msa.apps.podcastplayer.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import msa.apps.podcastplayer.settings.ThreadPoolTask;

/**
 * Loads bitmap from meta data cache or internet. <br>
 * <br>
 * First time a bitmap is accessed, its downloaded to cache directory.
 * Next time bitmap is first looked from cache directory, if not
 * found, looked on metadata or cache directory.
 */
class ViewBitmapTask extends ThreadPoolTask {

	/**
	 * Runs on the thread pool. The view is held weakly so a discarded view can be collected while
	 * loading.
	 */
	final ImageLoader loader;
	/** Reference to view that is supposed to receive this bitmap. */
	private final WeakReference viewRef;
	/** URL of currently loading bitmap. */
	String currentUrl;
	/** True if currently loading was done from last url in url array. */
	private boolean isLastUrl;

	public ViewBitmapTask(final ImageLoader loader, final ImageView imageView) {
		this.loader = loader;
		this.viewRef = new WeakReference(imageView);
	}

	@Override
	protected Object doInBackground(Object[] p) {
		return loadBitmap((String[]) p);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Bitmap) result);
	}

	/**
	 * Loads bitmap from provided <code>urls</code>. If the first url (those
	 * in front of url list) does not exist fetches bitmap from next url.
	 * 
	 * @param urls
	 *            bitmap urls from which to fetch bitmap. bitmaps are loaded
	 *            from first url while falling back to subsequent urls.
	 * @return Loaded bitmap
	 */
	protected Bitmap loadBitmap(final String... urls) {
		Bitmap result = null;

		if (urls == null)
			return result;

		int i = 0;
		for (final String url : urls) {
			i++;
			// currentUrl and isLastUrl keep the last tried url, so after the loop they describe
			// the success or the final failure.
			currentUrl = url;
			isLastUrl = (i == urls.length);

			if (url != null) {
				if (BitmapUtils.isMetadataPath(url)) {
					// skip metadata if metadata has already been loaded and
					// it
					// fails
					if (!ImageLoader.loadingUrls.contains(url)) {
						// Each metadata path is attempted at most once per process. It is marked
						// after the attempt whether or not that attempt succeeded.
						result = BitmapUtils.loadMetadataBitmap(url, true, null);
						ImageLoader.loadingUrls.add(url);
					}

				} else
					result = loader.loadBitmap(loader.context, url,
							loader.width, loader.height, isLastUrl);
			}

			// break if fetch success, try next otherwise
			if (result != null)
				break;
		}

		if (result != null) {
			// The unblurred bitmap is cached under the plain key before blurring, so non-blurring
			// loaders can reuse it.
			final String key = ImageCache.buildCacheKey(currentUrl, loader.width, loader.height);
			ImageCache.getInstance().putMemoryBitmap(key, result);
			if (loader.blur) {
				result = loader.blurBitmap(result, currentUrl);
			}
		}
		return result;

	}

	/**
	 * Sets bitmap on the {@link ImageView} and passes it to the listener.
	 * 
	 * @param result
	 *            Result from {@link #loadBitmap(String...)} method.
	 */
	protected void deliverResult(Bitmap result) {
		// A cancelled task still runs the code below, but with a null result.
		if (isCancelled())
			result = null;

		if (viewRef != null) {
			final ImageView view = (ImageView) viewRef.get();

			// check if the ImageView has been previously cancelled or
			// destroyed.
			if (this == loader.getTask(view) || view == null) {

				if (result != null
						&& !result.isRecycled()) {
					if (view != null) {
						view.setImageBitmap(result);
						loader.setViewUrl(view, currentUrl);
					}
					if (loader.imageListener != null)
						loader.imageListener.onImageLoaded(currentUrl, result,
								isLastUrl);

				} else {
					// The placeholder resource is set only after the last url failed.
					if (view != null && isLastUrl && loader.placeholderRes > 0)
						view.setImageResource(loader.placeholderRes);
					if (loader.imageListener != null)
						loader.imageListener.onImageLoaded(currentUrl, null,
								isLastUrl);
				}
			}
		}
	}

}
