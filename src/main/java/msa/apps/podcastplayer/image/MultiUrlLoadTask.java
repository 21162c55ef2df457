package msa.apps.podcastplayer.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import nls.apps.task.BackgroundTask;

/**
 * Loads bitmap from meta data cache
 * or internet. <br>
 * <br>
 * First time a bitmap is accessed, its downloaded to cache
 * directory. Next time bitmap is first looked from cache
 * directory, if not found, looked on metadata or cache
 * directory.
 */
class MultiUrlLoadTask extends BackgroundTask {
	final ImageLoader loader;
	final String[] urls;
	final ImageView imageView;

	String loadedUrl = null;
	boolean fromLastUrl = false;

	MultiUrlLoadTask(final ImageLoader loader, final String[] urls, final ImageView imageView) {
		this.loader = loader;
		this.urls = urls;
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
	 * Loads bitmap from {@link #urls}. If the first url
	 * (those in front of url list) does not exist fetches bitmap from
	 * next url.
	 * 
	 * @return Loaded bitmap
	 */
	protected Bitmap loadBitmap() {
		// This pass uses only caches, local files and metadata. When a url could be downloaded it
		// stops and leaves the download to ViewBitmapTask, started through showBitmap.
		Bitmap result = null;
		boolean hasUrl = false;
		for (final String url : urls)
			if (url != null) {
				hasUrl = true;
				break;
			}

		// With no non-null url, the placeholder is the result and it counts as coming from the
		// last url.
		if (hasUrl) {
			final int urlCount = urls.length;
			int index = 0;
			for (final String url : urls) {
				// index is 1-based, so index == urlCount marks the last url.
				index++;
				if (url == null)
					continue;

				// A cached blurred copy is returned as is, skipping the blur step below.
				if (loader.blur) {
					result = loader.getBlurred(url);
					if (result != null && !result.isRecycled()) {
						loadedUrl = url;
						fromLastUrl = urls[urls.length - 1] == url;
						return result;
					}
				}

				// load bitmap from storage
				result = loader.fetchBitmap(url, true);
				if (result != null && !result.isRecycled()) {
					loadedUrl = url;
					fromLastUrl = urls[urls.length - 1] == url;
					break;
				}

				// show placeholder if metadata image of last url was already tried
				if (index == urlCount && BitmapUtils.isMetadataPath(url)
						&& ImageLoader.loadingUrls.contains(url) && loader.placeholderRes > 0)
					result = BitmapUtils.decodeResource(loader.context,
							loader.placeholderRes);

				// downloadable url: stop here, showBitmap starts the download task
				try {
					if (loader.canDownload(loader.context)
							&& !BitmapUtils.isMetadataPath(url)) {
						// loadedUrl is set here even though result may still be null or the
						// placeholder.
						loadedUrl = url;
						break;
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			fromLastUrl = true;
			if (loader.placeholderRes > 0)
				result = BitmapUtils.decodeResource(loader.context, loader.placeholderRes);
		}

		// blurBitmap returns null for a null result, so a failed load stays null.
		if (loader.blur)
			result = loader.blurBitmap(result, loadedUrl);

		return result;
	}

	/**
	 * Sets bitmap on the {@link ImageView} or starts loading again if no
	 * bitmap was found.
	 * 
	 * @param result
	 *            Result from {@link #loadBitmap()}.
	 */
	protected void showBitmap(final Bitmap result) {
		// pass bitmap to user's listener if he/she wants, and set it to its
		// image view placeholder.
		if (result != null && !result.isRecycled()) {
			// cancel any old operations to prevent loading wrong url to order.
			loader.cancelOldTask(imageView, urls);
			if (loader.imageListener != null)
				loader.imageListener.onImageLoaded(loadedUrl, result,
						fromLastUrl);

			if (imageView != null) {
				imageView.setImageBitmap(result);
				loader.setViewUrl(imageView, loadedUrl);
			}
		} else
			// load again
			loader.load(imageView, urls);
	}
}
