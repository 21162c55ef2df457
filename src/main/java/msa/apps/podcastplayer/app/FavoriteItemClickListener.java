/*
 * Sends item clicks from the swipe list to the fragment's configureDeleteAction. It reaches the
 * fragment through the load task that installed the adapter.
 */
package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemViewInfo;

class FavoriteItemClickListener implements ItemClickListener {
    FavoriteItemClickListener(FavoriteEpisodesLoadTask episodesLoadTask2) {
        this.task = episodesLoadTask2;
    }

    final FavoriteEpisodesLoadTask task;

    @Override
    public void onItemClick(ItemViewInfo itemViewInfo) {
        this.task.fragment.configureDeleteAction(itemViewInfo);
    }
}
