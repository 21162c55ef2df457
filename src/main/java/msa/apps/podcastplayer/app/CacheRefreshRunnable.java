/*
 * Job for the current podcast that marks its feed as updated and stores the first episode UUID the
 * database returns as the podcast's most recent one. Any failure is printed and dropped.
 */
package msa.apps.podcastplayer.app;

import java.util.ArrayList;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.media.EpisodeFilter;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;

class CacheRefreshRunnable implements Runnable {

	@Override
	public void run() {
		try {
			Podcast podcast = AppPreferences.getPodcastType();
			// With no current podcast nothing runs.
			if (podcast != null) {
				String rootUrl = podcast.getFeedUrl();

				SubscriptionManager.Instance.markFeedUpdated(rootUrl);
				ArrayList list = DbManager.INSTANCE.episodeTable.getEpisodeUuids(rootUrl,
						EpisodeFilter.All, 1);

				// A null or empty list leaves the stored most recent UUID as it was.
				if (list != null) {
					if (list.size() > 0) {
						String url = (String) list.get(0);

						DbManager.INSTANCE.podTable.setMostRecentEpisodeUuid(
								rootUrl, url);

					}
				}
			}
		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}

	}
	
	final EpisodeListFragment fragment  ;
	CacheRefreshRunnable(EpisodeListFragment fragment){
		this.fragment=fragment ;
	}

}
