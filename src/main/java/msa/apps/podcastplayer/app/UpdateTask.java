/*
 * Unhides the episodes of the podcast currently stored in preferences, found by its feed URL, then
 * reloads the owning fragment's list.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class UpdateTask extends ThreadPoolTask {
    final EpisodeListFragment owner;

    UpdateTask(EpisodeListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runUpdate();
    }

    @Override
    protected void onPostExecute(Object result) {
        showUpdateResult((Boolean) result);
    }

    protected Boolean runUpdate(Void... voids) {
        try {
            // If no podcast type is stored or the call fails, the exception is logged. The reload
            // still happens, because true is always returned.
            String feedUrl = AppPreferences.getPodcastType().getFeedUrl();
            DbManager.INSTANCE.episodeTable.unhidePodcastEpisodes(feedUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void showUpdateResult(Boolean bool) {
        try {
            this.owner.restartLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
