package msa.apps.podcastplayer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Class for requesting bitmaps asynchronously and setting it to provided ImageView.
 * 
 * @see BitmapUtils
 * @see ImageLoader
 *
 */
public class ImageUtils {

	/**
	 * Loads bitmap from URL. If bitmap does not exists returns <code>null</code>.
	 * 
	 * @param url
	 *            url of bitmap to load. url can be remote link or metadata path
	 * @return loaded bitmap, or null
	 */
	public static Bitmap loadBitmap(final Context context, final String url, final int reqWidth,
			final int reqHeight) {

		Bitmap bitmap = null;
		if (url == null)
			return bitmap;

		// lastUrlInList is false below, so metadata paths are not loaded here, and this call never
		// downloads.
		final ImageLoader loader = new ImageLoaderBuilder(context).setHeight(reqHeight)
				.setWidth(reqWidth).build();

		// Runs on the calling thread.
		bitmap = loader.fetchBitmap(url, false);

		return bitmap;
	}

	/**
	 * Prefetch images by loading bitmaps to cache for future use.
	 * 
	 * @param width
	 *            bitmap width and height
	 * @param placeholder
	 *            placeholder resource
	 * @param urls
	 *            - link or metadata path
	 */
	public static void prefetch(final Context context, final int width,
			final ImageLoadListener listener, final int placeholder, final String... urls) {
		if (urls != null) {
			// Only width is taken, and it is used for both dimensions.
			final ImageLoader loader = new ImageLoaderBuilder(context)
					.setPlaceholder(placeholder).setHeight(width).setWidth(width)
					.setListener(listener).build();

			// A null view means the caches are filled and only the listener receives the result.
			loader.display(null, urls);
		}
	}

	/**
	 * Loads bitmap from cloud URL, metadata path or a bitmap file and sets it
	 * on {@link ImageView} view.
	 * This method downloads bitmap on background thread and shows
	 * a placeholder, once bitmap downloading is finished the bitmap is set
	 * and listener is called if user specified one.
	 * 
	 * Downloaded bitmap is rescaled to dimensions of ImageView
	 * view and then set to it. Downloaded bitmap is also cached for later use.
	 * 
	 * @param view
	 *            to set downloaded bitmap on
	 * @param minSize
	 *            requested bitmap width and height
	 * @param listener
	 *            to catch bitmap when it is retrieved. Should be
	 *            <code>null</code> if handling bitmap is not required.
	 * @param placeholder
	 *            resource to show if no bitmap is found
	 * @param urls
	 *            list of urls. Bitmap is loaded from first available bitmap
	 *            starting from first url in list. Each url can be from cloud,
	 *            metadata or bitmap file.
	 */
	public static void display(final Context context, final ImageView view,
			final int minSize, final ImageLoadListener listener, final int placeholder,
			final String... urls) {
		if (urls != null && view != null) {
			final ImageLoader loader = new ImageLoaderBuilder(context)
					.setPlaceholder(placeholder).setHeight(minSize).setWidth(minSize)
					.setListener(listener).build();

			// Loading runs on a background executor, so this call returns at once.
			loader.display(view, urls);
		}
	}

	/**
	 * Loads bitmap from cloud URL, metadata path or a bitmap file and sets it
	 * on {@link ImageView} view.
	 * This method downloads bitmap on background thread and shows
	 * a placeholder, once bitmap downloading is finished the bitmap is set
	 * and listener is called if user specified one.
	 * 
	 * Downloaded bitmap is rescaled to dimensions of ImageView
	 * view and then set to it. Downloaded bitmap is also cached for later use.
	 * 
	 * @param view
	 *            to set downloaded bitmap on
	 * @param listener
	 *            to catch bitmap when it is retrieved. Should be
	 *            <code>null</code> if handling bitmap is not required.
	 * @param urls
	 *            list of urls. Bitmap is loaded from first available bitmap
	 *            starting from first url in list. Each url can be from cloud,
	 *            metadata or bitmap file.
	 */
	public static void display(final Context context, final ImageView view, final int minSize,
			final ImageLoadListener listener, final String... urls) {
		if (urls != null && view != null) {
			// No placeholder is set, so after the last url fails the view keeps its colored
			// loading drawable.
			final ImageLoader loader = new ImageLoaderBuilder(context).setHeight(minSize)
					.setWidth(minSize).setListener(listener).build();

			loader.display(view, urls);
		}
	}

	/**
	 * Download bitmap form provided urls, and <b>take blurred version of
	 * bitmap</b>.<br>
	 * Creating and setting blurred bitmaps uses the same algorithm as
	 * {@link #display(Context, ImageView, int, ImageLoadListener, int, String...)}
	 * method.
	 * 
	 * @see ImageUtils#display(Context, ImageView, int, ImageLoadListener, int,
	 *      String...)
	 * @see BitmapUtils#fastBlur(Bitmap, boolean)
	 */
	public static void displayBlurred(final Context context, final ImageView view,
			final int minSize, final ImageLoadListener listener, final int placeholder,
			final String... urls) {
		if (urls != null && view != null) {
			// The blurred copy is cached in memory under the url plus "blurred", so repeated calls
			// skip blurring.
			final ImageLoader loader = new ImageLoaderBuilder(context)
					.setPlaceholder(placeholder).setHeight(minSize).setWidth(minSize)
					.setListener(listener).setBlur(true).build();

			loader.display(view, urls);
		}
	}

	/**
	 * Asynchronously loads bitmap. No downloading is involved. Method returns
	 * nothing, just bitmap from cache or file is assigned to view.
	 * 
	 * @param minSize
	 *            width and height
	 * @param placeholder
	 *            resource
	 */
	public static void display(final Context context, final ImageView view,
			final int minSize, final ImageLoadListener listener, final int placeholder,
			final String url) {
		// Unlike the other display methods, view may be null here; SingleUrlLoadTask then skips
		// setting it. Downloads and metadata are not used.
		if (url != null) {
			final ImageLoader loader = new ImageLoaderBuilder(context)
					.setPlaceholder(placeholder).setHeight(minSize).setWidth(minSize)
					.setListener(listener).build();

			loader.displayAsync(view, url);
		}
	}

	/**
	 * Returns URL tag of given view.
	 */
	public static String getUrlTag(final View view) {
		// The tag is keyed by view id, as set by ImageLoader.setViewUrl. An empty string means a
		// placeholder is showing.
		final Object obj = view.getTag(view.getId());
		if (obj != null)
			try {
				// A non-String tag throws ClassCastException, which is printed, and null is
				// returned.
				return (String) obj;
			} catch (final Exception e) {
				e.printStackTrace();
			}

		return null;
	}

}
