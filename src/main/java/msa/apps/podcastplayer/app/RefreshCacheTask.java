/*
 * Task that asks the episode table to mark the current podcast played. Its result step then
 * restarts the fragment's list load and refreshes the selection count.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class RefreshCacheTask extends
		ThreadPoolTask<Void, Void, Boolean> {


	@Override
	protected Boolean doInBackground(Void... params) {
		return refreshCache(params);
	}

	protected Boolean refreshCache(Void... params) {

		try {

			// A null current podcast throws here and the exception is only printed. The task still
			// returns true, so onRefreshFinished reloads in every case.
			String feedUrl = AppPreferences.getPodcastType().getFeedUrl();

			DbManager.INSTANCE.episodeTable.markPodcastPlayed(feedUrl);

		} catch (Exception ex) {
			ex.printStackTrace();
		}	
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onRefreshFinished(success);
	}

	final EpisodeListFragment fragment ;
	RefreshCacheTask(EpisodeListFragment fragment){
		this.fragment=fragment ;
	}
	protected void onRefreshFinished(Boolean success) {
		try {
			fragment.restartLoad();
			fragment.updateSelectionCount();
		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}
	}

	
}
