/*
 * Base for list loads started through executeOnPool. Before the work starts it hides the list's
 * empty view, so the placeholder is not shown during loading. On cancel it hides the progress bar
 * only when the subclass's matchesId accepts the id last recorded by setCurrentId.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.ListView;

import msa.apps.podcastplayer.settings.ThreadPoolTask;

public abstract class LoadTask
        extends
        ThreadPoolTask<Void, Integer, Boolean> {

    final BaseListFragment owner;

    protected LoadTask(final BaseListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        try {
            final ListView list = owner.getListView();
            if (list != null) {
                final View empty = list.getEmptyView();
                if (empty != null) {
                    empty.setVisibility(View.GONE);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {

        if (matchesId(owner.lastLoadedId)) {
            owner.setActionBarVisible(false);
        }

    }

    protected abstract boolean matchesId(long newPodcastId);
}
