/*
 * Background task that hands a collection of episode ids to DownloadManager, then updates
 * EpisodeListFragment's selection UI. doInBackground and onPostExecute only delegate to the two
 * named methods, passing the Void result through an Object.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class QueueDownloadsTask extends ThreadPoolTask {
    /**
     * Raw collection. Its elements are copied into a String array before reaching DownloadManager.
     */
    final Collection items;
    final EpisodeListFragment owner;

    QueueDownloadsTask(EpisodeListFragment fragment, Collection collection) {
        this.owner = fragment;
        this.items = collection;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runQueueDownloads();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because runQueueDownloads only ever returns null.
        showQueueDownloadsResult((Void) result);
    }

    /**
     * The collection is copied into a String array, so every element must be a String. Failures
     * are logged, and the result is always null.
     */
    protected Void runQueueDownloads(Void... voids) {
        try {
            DownloadManager.INSTANCE.addDownloads((String[]) this.items.toArray(new String[this.items.size()]));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the selection, then refreshes the adapter rather than restarting the load.
     */
    protected void showQueueDownloadsResult(Void voidR) {
        // The order is clear, refresh, then recount, so the count shown matches the now-empty
        // selection.
        this.owner.clearSelection();
        this.owner.refreshAdapter();
        this.owner.updateSelectionCount();
    }
}
