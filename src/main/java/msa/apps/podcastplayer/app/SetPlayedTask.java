/*
 * Background task that writes one played flag to a collection of episodes in a single database
 * call. On completion it clears EpisodeListFragment's selection, restarts its load and updates the
 * count. doInBackground and onPostExecute only delegate to the two named methods.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class SetPlayedTask extends ThreadPoolTask {
    final Collection collection;
    /**
     * Value written to every episode in the collection: true marks them played, false unplayed.
     */
    final boolean played;
    final EpisodeListFragment owner;

    SetPlayedTask(EpisodeListFragment fragment, Collection collection2, boolean z) {
        this.owner = fragment;
        this.collection = collection2;
        this.played = z;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runSetPlayed();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because runSetPlayed only ever returns Boolean true.
        showSetPlayedResult((Boolean) result);
    }

    /**
     * Marks every id in the collection with the played flag in one call. A database failure is
     * logged, and true is still reported.
     */
    protected Boolean runSetPlayed(Void... voids) {
        try {
            DbManager.INSTANCE.episodeTable.setPlayedForAll(this.collection, this.played);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The selection is cleared before the reload, so the refreshed list and count show nothing
     * selected.
     */
    protected void showSetPlayedResult(Boolean bool) {
        // A failure in any of the three calls is logged, and the steps after the failing one are
        // skipped.
        try {
            this.owner.clearSelection();
            // The load is restarted rather than the adapter merely redrawn, so the list is rebuilt
            // from the database after the write.
            this.owner.restartLoad();
            this.owner.updateSelectionCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
