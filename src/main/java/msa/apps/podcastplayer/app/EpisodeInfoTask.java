/*
 * Loads one episode from the episode table on the task pool, then shows it in an EpisodeInfoDialog
 * on the main thread. The episode field passes the result from doInBackground to onPostExecute. A
 * missing episode or a lookup error returns false, and no dialog is shown.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.app.FragmentManager;

import msa.apps.podcastplayer.app.timepicker.EpisodeInfoDialog;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class EpisodeInfoTask extends ThreadPoolTask<Void, Void, Boolean> {
	final DownloadListFragment fragment;
	final String episodeId;
	/**
	 * Written on the worker thread and read in onPostExecute, which runs after doInBackground
	 * finishes.
	 */
	FeedEpisode episode = null;

	EpisodeInfoTask(DownloadListFragment fragment, String episodeId) {
		this.fragment = fragment;
		this.episodeId = episodeId;
	}

	@Override
	protected Boolean doInBackground(Void... unused) {
		try {
			episode = DbManager.INSTANCE.episodeTable.getEpisode(episodeId);
			if (episode == null)
				return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showEpisodeInfo(result);
	}

	protected void showEpisodeInfo(Boolean result) {
		if (!result)
			return;
		// Needs the fragment to still be attached, because the dialog goes through the activity's
		// support fragment manager.
		FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
		EpisodeInfoDialog dialog = new EpisodeInfoDialog();
		dialog.setEpisode(episode);
		dialog.setPodcastItem(DbManager.INSTANCE.categoryTable.findByPoduuid(episode.getName()));
		dialog.show(fm, "episodeInfoFragment");
	}
}
