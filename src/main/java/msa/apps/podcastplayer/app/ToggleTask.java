/*
 * Writes the opposite of the favorite flag captured when the task was created. When the work
 * completes, it asks the owning fragment to restart its default load so the list shows the change.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class ToggleTask extends ThreadPoolTask<Void, Void, Boolean> {

    final boolean wasSubscribed;
    final String podcastUrl;
    final BaseListFragment owner;

    ToggleTask(final BaseListFragment owner, final String url,
            final boolean subscribed) {
        super();
        this.owner = owner;
        podcastUrl = url;
        wasSubscribed = subscribed;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        DbManager.INSTANCE.episodeTable.setFavorite(podcastUrl, !wasSubscribed);

        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // result is always true here and reloadAfterToggle ignores it; because reloadAfterToggle
        // is protected, a subclass can change what happens after the write.
        reloadAfterToggle(result);

    }

    protected void reloadAfterToggle(final Boolean result) {
        owner.restartLoad();
    }
}
