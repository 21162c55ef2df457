package msa.apps.podcastplayer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.podcastplayer.util.FileUtils;
import msa.apps.podcastplayer.util.NetworkUtils;
import nls.apps.task.TaskExecutors;

/**
 * Class for loading images that are outside application context. Methods
 * provided by this class load images from web or cache. The loader performs
 * downscaling and resizing of images. Metadata images are not downloaded from
 * web.
 * 
 * @see ImageUtils
 * @see ImageCache
 * 
 */
public class ImageLoader {

	/** User-defined listener for meta image miss. */
	private static ImageMissListener listener = null;

	/**
	 * Set of metadata image paths whose loading has already been attempted.
	 * Loading meta images may take a while, or may be impossible if there is
	 * no metadata on device.
	 */
	final static Set loadingUrls = new HashSet();

	/**
	 * keeps track of number artworks requested. used to assign a
	 * background color to artwork
	 */
	static int placeholderIndex = 0;
	/** Placeholder colors in ARGB format. */
	private static final int placeholderColors[] = { 0xff1abc9c, 0xfff1c40f,
			0xff2ecc71, 0xffe67e22, 0xff3395d7, 0xffe74c3c, 0xff9b59b6 };

	/** Context from which to load bitmaps. */
	final Context context;
	/**
	 * Width and height are the decode size for every load by this loader. They are 0 when the
	 * builder never set them.
	 */
	final int width;
	final int height;
	/**
	 * Zero means no placeholder resource; callers check for a value greater than 0.
	 */
	final int placeholderRes;
	final ImageLoadListener imageListener;
	final boolean blur;

	// must be constructed with ImageLoaderBuilder
	ImageLoader(final Context context, final int width, final int height,
			final int placholderRes, final ImageLoadListener imageListener,
			final boolean blur) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.placeholderRes = placholderRes;
		this.imageListener = imageListener;
		this.blur = blur;
	}

	/**
	 * Loads first bitmap from provided list of bitmap urls available. If no
	 * bitmap was found from provided URLs placeholder will be shown. If the
	 * {@link ImageLoader#imageListener} is specified it will be called after successfully returning the bitmap.
	 * 
	 * 
	 * @param imageView
	 *            View to set returned bitmap on
	 * @param urls
	 *            list of urls to fetch bitmaps. If a bitmap is not found by
	 *            previous urls, subsequent urls will be tried.
	 */
	public void display(final ImageView imageView, final String... urls) {
		if (urls != null) {
			// asynchronous load
			displayInBackground(imageView, urls);
		}
	}

	/** Sets URL associated with this view. Used for cancelling old requests. */
	void setViewUrl(final View view, final String url) {
		// The tag is keyed by the view id, and getUrlTag reads it back with the same id.
		view.setTag(view.getId(), url);
	}

	/**
	 * Synchronously loads bitmap. Should not be called from UI thread. Should
	 * be called if method must return directly i.e. thumbnail creation or
	 * widgets.
	 * 
	 * @return Loaded bitmap or null if bitmap was not found in cache or on
	 *         storage
	 */
	public Bitmap fetchBitmap(final String url, final boolean lastUrlInList) {
		// Order: memory and disk cache, then a local file, then metadata only when lastUrlInList
		// is true. This method never downloads.
		Bitmap bitmap = null;
		if (url == null)
			return null;

		bitmap = ImageCache.getInstance().loadBitmap(context, url, width, height);

		if (bitmap == null && url != null)
			if (FileUtils.fileExists(url)) {
				bitmap = BitmapUtils.loadBitmapFile(url, width, height);
				if (bitmap != null) {
					final String cacheKey = ImageCache.buildCacheKey(url, width, height);
					// A bitmap read from a file is kept in memory under the size key, so the next
					// call hits the cache.
					ImageCache.getInstance().putMemoryBitmap(cacheKey, bitmap);
				}
			} else if (lastUrlInList && BitmapUtils.isMetadataPath(url))
				try {
					// Metadata bytes reach the disk cache through the callback, on a separate
					// thread.
					bitmap = BitmapUtils.loadMetadataBitmap(url, lastUrlInList, new CacheWriteCallback(this, url));
				} catch (final Exception e) {
					e.printStackTrace();
				}
		return bitmap;
	}

	public void displayAsync(final ImageView imageView, final String url) {
		if (url != null) {
			// This single-url path reads only caches and local files.
			TaskExecutors.newTaskExecutor().setTaskType("Image_download")
					.execute(new SingleUrlLoadTask(this, url, imageView));
		}
	}

	/** Displays placeholder on provided {@link ImageView}. */
	private void setPlaceholder(final ImageView view, final LoadingDrawable placeholder) {
		if (view != null) {
			view.setImageDrawable(placeholder);
			view.setMinimumHeight(height);
			// An empty tag marks the view as having no loaded url while the placeholder shows.
			setViewUrl(view, "");
		}
	}

	private void displayInBackground(final ImageView imageView,
			final String... urls) {
		if (urls != null) {
			TaskExecutors.newTaskExecutor().setTaskType(
					"Image_download").execute(new MultiUrlLoadTask(this, urls, imageView));
		}
	}

	/**
	 * Asynchronously load bitmap and associate loaded bitmap with ImageView. If
	 * task for this operation is currently running with specified parameters it
	 * will continue running, not restarted.
	 */
	final void load(final ImageView imageView, final String... urls) {

		// load bitmap if previous url was changed
		if (urls != null && cancelOldTask(imageView, urls)) {

			// The placeholder drawable holds this task, which is how getTask later finds and
			// cancels it from the view.
			final ViewBitmapTask task = new ViewBitmapTask(this, imageView);
			if (imageView != null) {
				final LoadingDrawable drawable = new LoadingDrawable(task);
				setPlaceholder(imageView, drawable);
			}
			task.executeOnPool(urls);
		}
	}

	/**
	 * Checks whether provided list of urls contains current task's url. If not,
	 * task is cancelled.
	 * 
	 * @return True if old task does not contain any of provided urls; false if
	 *         one of them equals the old task's url.
	 */
	final boolean cancelOldTask(final ImageView imageView,
			final String... urls) {
		// A false result keeps the running task and avoids starting a second one for the same url.
		final ViewBitmapTask oldTask = getTask(imageView);
		if (oldTask != null) {
			final String oldUrl = oldTask.currentUrl;
			if (urls != null)
				for (final String newUrl : urls)
					if (oldUrl != null && oldUrl.equals(newUrl))
						return false;
			// Any other running task on this view is cancelled before a new one is attached.
			oldTask.cancel(true);

		}
		return true;
	}

	/**
	 * Returns running task on provided ImageView or <code>null</code> if no
	 * running task was found.
	 */
	ViewBitmapTask getTask(final ImageView view) {
		if (view != null) {
			final Drawable drawable = view.getDrawable();
			if (drawable instanceof LoadingDrawable) {
				final LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
				return loadingDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Loads bitmap <code>url</code>. Bitmap fetching from memory or storage
	 * cache is synchronous and would better be done on background thread. If
	 * bitmap is not cached on device, it is loaded from file or downloaded.
	 * 
	 * @param url
	 *            full URI address of bitmap from memory cache or storage
	 * @param reqWidth
	 *            requested bitmap width
	 * @param reqHeight
	 *            request bitmap height
	 * @param lastUrlInList
	 *            whether url is the last url in list; passed to the image
	 *            miss listener when no bitmap is found.
	 */
	Bitmap loadBitmap(final Context context, final String url,
			final int reqWidth, final int reqHeight, final boolean lastUrlInList) {
		// Order: memory and disk cache, local file, then download to disk cache and decode the
		// saved file. The miss listener fires only when all of these give nothing.
		Bitmap bitmap = null;

		// try to load from memory or disk cache
		bitmap = ImageCache.getInstance().loadBitmap(context, url, reqWidth,
				reqHeight);

		// try to load from file or download
		if (bitmap == null || bitmap.isRecycled())
			if (FileUtils.fileExists(url))
				bitmap = BitmapUtils.loadBitmapFile(url, width, height);
			else {
				final String filename = downloadToCache(context, url,
						reqWidth, reqHeight);
				if (filename != null)
					bitmap = BitmapUtils.loadBitmapFile(filename, reqWidth, reqHeight);
			}

		if (bitmap == null && listener != null) {
			listener.onImageMissing(url, lastUrlInList);
		}
		return bitmap;
	}

	boolean canDownload(final Context context) {
		// False only when the wifi-only preference is set and wifi is not connected.
		boolean ok = true;
		if (AppPreferences.getLoadAppDataWifiOnly()
				&& !NetworkUtils.isWifiConnected(context)) {
			ok = false;
			return ok;
		}
		return ok;
	}

	/**
	 * Downloads image from provided URL and stores loaded bitmap in cache
	 * directory. Returns cache filename or null.
	 * 
	 * @return Stored cache file name or null.
	 */
	private String downloadToCache(final Context context, String url,
			final int reqWidth, final int reqHeight) {
		try {
			if (!canDownload(context)) {
				DebugLog
						.verbose("wifi is not avialble while retrieving bitmap from "
								+ url);
				return null;
			}
		} catch (final Exception e) {
			// If the check throws, the exception is printed and the download goes ahead.
			e.printStackTrace();
		}

		// metadata images are not downloaded
		if (BitmapUtils.isMetadataPath(url))
			return null;

		Request request = null;

		try {
			request = new Request.Builder().url(new URL(url)).build();
		} catch (final MalformedURLException e) {
			try {
				if (url != null && url.startsWith("//")) {
					url = "http:" + url;
					request = new Request.Builder().url(new URL(url)).build();
				}
			} catch (final Exception e1) {
				DebugLog.error("Error while retrieving bitmap from " + url
						+ e1.toString());
			}
		} catch (final Exception e) {
			DebugLog.error("Error while retrieving bitmap from " + url
					+ e.toString());
		}

		// Any failure while building the request ends here with null.
		if (request == null) {
			DebugLog.error("Error while retrieving bitmap from " + url);
			return null;
		}

		Response response = null;
		try {
			response = new OkHttpClient().newCall(request).execute();
		} catch (final Exception e) {
			DebugLog.error("Error while retrieving bitmap from " + url
					+ e.toString());
			return null;
		} catch (final OutOfMemoryError err) {
			DebugLog.error("Caught OOM when retrieving bitmap from " + url);
			return null;
		}
		// A response that fails the isSuccessful() check is logged and nothing is cached.
		if (!response.isSuccessful()) {
			DebugLog.error("Error " + response.code()
					+ " while retrieving bitmap from " + url);
			return null;
		}

		InputStream stream = null;
		String filename = null;
		try {
			// The stored key carries the requested width, so a later ImageCache.loadBitmap with
			// the same width finds the file by key before trying the url.
			final long length = response.body().contentLength();
			stream = response.body().byteStream();
			final String cacheKey = ImageCache.buildCacheKey(url, reqWidth,
					reqHeight);
			filename = ImageCache.getInstance().saveStream(context, url,
					cacheKey, stream, length);
		} catch (final Exception e) {
			DebugLog.error("Error while retrieving bitmap from " + url
					+ e.toString());
		} catch (final OutOfMemoryError err) {
			DebugLog.error("Caught OOM when retrieving bitmap from " + url);
		} finally {
			// The stream is closed whether or not saving succeeded.
			try {
				if (stream != null)
					stream.close();
			} catch (final Exception e) {
				DebugLog.error("Error while retrieving bitmap from " + url
						+ e.toString());
			}
		}
		// Null when saving failed or threw.
		return filename;
	}

	/**
	 * Picks placeholder color by position from array above.
	 * 
	 * @see #placeholderColors
	 */
	static int pickPlaceholderColor(final int position) {
		// Colors cycle by position. For example, position 9 picks index 2 of the seven colors.
		return placeholderColors[position % placeholderColors.length];
	}

	Bitmap getBlurred(final String url) {
		// Blurred copies share the memory cache under the url plus "blurred". For example, "a.png"
		// at width 200 gives "a.pngblurred200".
		final String key = ImageCache.buildCacheKey(url + "blurred",
				this.width, this.height);
		return ImageCache.getInstance().getMemoryBitmap(key);
	}

	Bitmap blurBitmap(final Bitmap bitmap, final String url) {
		Bitmap blurred = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			blurred = getBlurred(url);
			// Blurring runs only when no usable blurred copy is cached.
			if (blurred == null || blurred.isRecycled()) {
				try {
					blurred = BitmapUtils.fastBlur(bitmap, true);
				} catch (final Exception e) {
					e.printStackTrace();
				} catch (final OutOfMemoryError e) {
				}

				// After an exception or out-of-memory error, blurred stays null and nothing is
				// cached.
				if (blurred != null && !blurred.isRecycled()) {
					final String key = ImageCache.buildCacheKey(url
							+ "blurred", width, height);
					ImageCache.getInstance().putMemoryBitmap(key, blurred);
				}
			}
		}
		return blurred;
	}

}
