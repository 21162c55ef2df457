/*
 * Decodes bitmaps and blurs them. File decoding takes two passes, the first reading only the
 * bounds to choose a sample size; embedded artwork comes from MediaMetadataRetriever for a path
 * with the metadata prefix; the blur shrinks the image, then runs a row pass and a column pass of
 * a box average over an int pixel array.
 */
package msa.apps.podcastplayer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * Bitmap decoding for the image loader: files scaled to the requested size, artwork embedded in a
 * media file ("[METADATA]" followed by the file path), resources, and the blur used for backgrounds.
 */
public class BitmapUtils {

	private static final String METADATA_PREFIX = "[METADATA]";

	public static boolean isMetadataPath(String url) {
		return url != null && url.startsWith(METADATA_PREFIX);
	}

	/**
	 * Decodes the file, sampled down by powers of two while both sides stay at least the requested
	 * size. A size of 0 or less decodes the full image. Returns null for a null path or an
	 * unreadable file.
	 */
	public static Bitmap loadBitmapFile(String path, int reqWidth, int reqHeight) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, so the sample size is chosen before
		// any pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Doubles the sample while halving again still leaves both sides at least the requested size:
	 * 2000x1000 asked as 400x200 goes 1, 2, 4 and stops because 2000/8 = 250 is under 400, so the
	 * image decodes at 500x250.
	 */
	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight)
				sample *= 2;
		}
		return sample;
	}

	/**
	 * Reads the picture embedded in the media file named by a metadata path. The bytes go to the
	 * callback (when given); the bitmap is decoded only when decode is true. Returns null when the
	 * file has no picture.
	 */
	public static Bitmap loadMetadataBitmap(String url, boolean decode, ImageDataCallback callback) {
		if (!isMetadataPath(url))
			return null;
		byte[] data;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The prefix is stripped, so "[METADATA]/path/ep.mp3" opens /path/ep.mp3; an exception
			// from setDataSource reaches the caller, while release still runs in finally.
			retriever.setDataSource(url.substring(METADATA_PREFIX.length()));
			data = retriever.getEmbeddedPicture();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (data == null)
			return null;
		// The callback gets the bytes even when decode is false, so a caller can keep them without
		// paying for a decode.
		if (callback != null)
			callback.onDataReceived(data);
		return decode ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
	}

	public static Bitmap decodeResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Returns a blurred copy; the given bitmap is left as it is. With scaleDown the copy is made at
	 * a quarter of the size first, which is faster and blurs more.
	 */
	public static Bitmap fastBlur(Bitmap source, boolean scaleDown) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (scaleDown) {
			width = Math.max(1, width / 4);
			height = Math.max(1, height / 4);
		}
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true);
		// createScaledBitmap hands back the source itself when the size is unchanged; copying then
		// leaves the source untouched and lets the copy be recycled below.
		if (bitmap == source)
			bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Radius 8 averages up to 17 pixels per pass, fewer near the edges.
		int radius = 8;
		// two box blur passes: rows, then columns
		int[] temp = new int[pixels.length];
		boxBlur(pixels, temp, width, height, radius, 1, width);
		// The column pass reuses boxBlur with lengths and strides swapped: each column has height
		// pixels spaced width apart, columns start 1 apart, and the result lands back in pixels.
		boxBlur(temp, pixels, height, width, radius, width, 1);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		if (bitmap != source)
			bitmap.recycle();
		return result;
	}

	/**
	 * Averages each pixel with its neighbours within radius along one direction. step is the
	 * distance between neighbours, line the distance between lines.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int line) {
		// The window is clipped to the line and n counts the pixels it really holds, so at i = 0
		// with radius 8 the average is over 9 pixels.
		for (int l = 0; l < lines; l++) {
			int start = l * line;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[start + k * step];
					// The unsigned shift keeps alpha in 0 to 255; a signed shift would make opaque
					// pixels negative.
					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					n++;
				}
				out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
