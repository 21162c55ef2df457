/*
 * Receives image bytes for a URL and starts one new thread per delivery that writes them to the
 * disk cache.
 */
package msa.apps.podcastplayer.image;

class CacheWriteCallback implements ImageDataCallback {

	final ImageLoader loader;
	final String url;

	CacheWriteCallback(final ImageLoader loader, final String url) {
		this.loader = loader;
		this.url = url;
	}

	@Override
	public void onDataReceived(final byte[] data) {
		final CacheWriteTask task = new CacheWriteTask(this, data);
		final Thread thread = new Thread(task);
		thread.start();
	}
}
