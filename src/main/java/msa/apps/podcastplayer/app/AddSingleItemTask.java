/*
 * Marks one episode as played in the database, then asks the owning fragment to reload its list;
 * doInBackground does the update and onPostExecute does the reload.
 */
package msa.apps.podcastplayer.app;

import java.util.ArrayList;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class AddSingleItemTask extends ThreadPoolTask {
    final String itemId;
    final EpisodeListFragment owner;

    AddSingleItemTask(EpisodeListFragment fragment, String str) {
        this.owner = fragment;
        this.itemId = str;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runAddSingleItem();
    }

    @Override
    protected void onPostExecute(Object result) {
        showAddSingleItemResult((Boolean) result);
    }

    /**
     * Wraps the single id in a list because setPlayedForAll takes a collection. The episode is always
     * marked true.
     */
    protected Boolean runAddSingleItem(Void... voids) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.itemId);
        try {
            DbManager.INSTANCE.episodeTable.setPlayedForAll(arrayList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True is returned even when the update threw, so the reload still follows.
        return true;
    }

    protected void showAddSingleItemResult(Boolean bool) {
        try {
            // The Boolean result is ignored, and any failure during the reload is only logged.
            this.owner.restartLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
