package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class AddCollectionTask extends ThreadPoolTask {
    final Collection collection;
    final boolean enabled;
    final EpisodeListFragment owner;

    AddCollectionTask(EpisodeListFragment fragment, Collection collection2, boolean z) {
        this.owner = fragment;
        this.collection = collection2;
        this.enabled = z;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runAddCollection();
    }

    @Override
    protected void onPostExecute(Object result) {
        showAddCollectionResult((Boolean) result);
    }

    /**
     * Marks every id in the collection with the enabled flag in one call. A database failure is
     * logged, and true is still reported.
     */
    protected Boolean runAddCollection(Void... voids) {
        try {
            DbManager.INSTANCE.episodeTable.setPlayedForAll(this.collection, this.enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The selection is cleared before the reload, so the refreshed list and count show nothing
     * selected.
     */
    protected void showAddCollectionResult(Boolean bool) {
        try {
            this.owner.clearSelection();
            this.owner.restartLoad();
            this.owner.updateSelectionCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
