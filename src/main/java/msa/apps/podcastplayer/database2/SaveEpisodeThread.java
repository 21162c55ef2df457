/*
 * Thread that writes one episode's row through downloadTable.updateEpisodes, started by
 * DownloadManager.saveEpisode; failures are printed and not reported back.
 */
package msa.apps.podcastplayer.database2;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.DownloadedEpisode;

class SaveEpisodeThread extends Thread {

	final DownloadManager manager;
	final DownloadedEpisode episode;

	SaveEpisodeThread(DownloadManager manager, DownloadedEpisode episode) {
		this.manager = manager;
		this.episode = episode;
	}

	@Override
	public void run() {
		try {
			DbManager.INSTANCE.downloadTable.updateEpisodes(episode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
