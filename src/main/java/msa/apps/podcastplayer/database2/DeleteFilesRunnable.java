/*
 * Deletes the given download files through DownloadManager.deleteFiles when run on a thread; any
 * exception is printed and dropped.
 */
package msa.apps.podcastplayer.database2;

class DeleteFilesRunnable implements Runnable {
	final DownloadManager manager;
	final String[] files;

	DeleteFilesRunnable(DownloadManager manager, String[] files) {
		this.manager = manager;
		this.files = files;
	}

	@Override
	public void run() {
		try {
			manager.deleteFiles(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
