package msa.apps.podcastplayer.image;

/**
 * Listener called when image is not found.
 */
public interface ImageMissListener {
	
	/**
	 * Called when image is not found.
	 */
	public void onImageMissing(String url, boolean lastUrl);
}
