/*
 * Runs DownloadManager's re-download of the given episode uuids off the main thread; the fragment
 * starts it on a new Thread, and any failure is only logged.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database2.DownloadManager;

class DownloadServiceRunnable implements Runnable {
	final DownloadListFragment fragment;
	final String[] uuids;

	DownloadServiceRunnable(DownloadListFragment fragment, String[] uuids) {
		this.fragment = fragment;
		this.uuids = uuids;
	}

	@Override
	public void run() {
		try {
			DownloadManager.INSTANCE.redownloadEpisodes(uuids);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
