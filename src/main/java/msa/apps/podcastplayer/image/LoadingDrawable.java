/*
 * Placeholder color drawable that weakly references its loading task, so ImageLoader can find and
 * cancel the view's task.
 */
package msa.apps.podcastplayer.image;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

class LoadingDrawable extends ColorDrawable {
	private final WeakReference taskRef;

	public LoadingDrawable(final ViewBitmapTask task) {
		// The shared counter cycles the colors across placeholders.
		super(ImageLoader.pickPlaceholderColor(ImageLoader.placeholderIndex++));
		taskRef = new WeakReference(task);
	}

	public ViewBitmapTask getTask() {
		return (ViewBitmapTask) taskRef.get();
	}
}
