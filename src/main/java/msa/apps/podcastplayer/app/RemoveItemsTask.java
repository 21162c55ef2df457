/*
 * Hides a set of episodes and, when asked, also deletes their downloads and playlist entries. It
 * then reloads the owning fragment's list; the work runs in doInBackground and the reload in
 * onPostExecute.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class RemoveItemsTask extends ThreadPoolTask {
    final boolean deleteFiles;
    final Collection items;
    final EpisodeListFragment owner;

    RemoveItemsTask(EpisodeListFragment fragment, Collection episodeIds, boolean z) {
        this.owner = fragment;
        this.items = episodeIds;
        this.deleteFiles = z;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runRemoveItems();
    }

    @Override
    protected void onPostExecute(Object result) {
        showRemoveItemsResult((Boolean) result);
    }

    protected Boolean runRemoveItems(Void... voids) {
        try {
            // A failure while hiding episodes is logged, and the file deletion below still runs.
            DbManager.INSTANCE.episodeTable.setHiddenForAll(this.items, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.deleteFiles) {
            // The ids must be Strings to fit the String array. Exceptions from these two calls are
            // not caught here.
            DownloadManager.INSTANCE.deleteDownloads((String[]) this.items.toArray(new String[this.items.size()]));
            DbManager.INSTANCE.playlistTable.deleteUuids(this.items);
        }
        return true;
    }

    protected void showRemoveItemsResult(Boolean bool) {
        try {
            this.owner.restartLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
