/*
 * Collects ImageLoader settings through chained setters and passes them to the package-private
 * constructor in build().
 */
package msa.apps.podcastplayer.image;

import android.content.Context;

/** Builder class for ImageLoader. */
public class ImageLoaderBuilder {

	/**
	 * Unset values stay 0, and a placeholder of 0 makes the loader tasks skip placeholder images,
	 * since they only use values above 0.
	 */
	private int width, height, placeholder;
	private ImageLoadListener listener;
	private Context context;
	private boolean blur = false;

	public ImageLoaderBuilder(final Context context) {
		this.context = context;
	}

	public ImageLoaderBuilder setWidth(final int width) {
		this.width = width;
		return this;
	}

	public ImageLoaderBuilder setHeight(final int height) {
		this.height = height;
		return this;
	}

	public ImageLoaderBuilder setListener(final ImageLoadListener listener) {
		this.listener = listener;
		return this;
	}

	public ImageLoaderBuilder setPlaceholder(final int placeholder) {
		this.placeholder = placeholder;
		return this;
	}

	public ImageLoaderBuilder setBlur(final boolean blur) {
		this.blur = blur;
		return this;
	}

	/**
	 * Each call creates a new loader from the current values; the listener stays null unless set.
	 */
	public ImageLoader build() {
		return new ImageLoader(context, width, height, placeholder, listener, blur);
	}

}
