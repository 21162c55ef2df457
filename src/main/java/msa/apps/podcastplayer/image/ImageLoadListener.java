package msa.apps.podcastplayer.image;

import android.graphics.Bitmap;

/** Listener for loaded images. */
public interface ImageLoadListener {
	/**
	 * Called after loading an image. 
	 * @param loadedImageUrl - url of loaded image, may be webs or file path
	 * @param bitmap - loaded bitmap, or null if loading failed
	 * @param fromLastUrl
	 *            - indicates whether bitmap was loaded from last url of
	 *            ImageView. required because when one url from ImageView is
	 *            passed to listener, it is important to know of rest bitmaps
	 *            were loaded or not, and when fromLastUrl = true, we have to
	 *            reset bitmap of applicable ImageView Placeholders
	 */
	public void onImageLoaded(String loadedImageUrl, Bitmap bitmap, boolean fromLastUrl);
}
