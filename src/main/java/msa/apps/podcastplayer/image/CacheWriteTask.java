/*
 * Runs on its own thread, saving the bytes to the disk cache under the parent callback's URL.
 */
package msa.apps.podcastplayer.image;

class CacheWriteTask implements Runnable {

	final CacheWriteCallback parent;
	final byte[] data;

	CacheWriteTask(final CacheWriteCallback parent, final byte[] data) {
		this.parent = parent;
		this.data = data;
	}

	@Override
	public void run() {
		ImageCache.getInstance().saveBytes(parent.loader.context, parent.url, data);
	}
}
