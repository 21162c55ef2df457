/*
 * Handles swipe-item actions in the favorites list. The position is mapped to an episode id
 * through the adapter, and only action code 2 deletes that episode through the fragment. Any other
 * code is ignored.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import nls.apps.ui.swipe.ItemActionListener;
import nls.apps.ui.swipe.ItemViewInfo;

class ItemMenuListener implements ItemActionListener {
    ItemMenuListener(FavoriteEpisodesLoadTask episodesLoadTask2, PodcastTitleListAdapter adapter ) {
        this.task = episodesLoadTask2;
        this.adapter =  adapter ;
    }

    final FavoriteEpisodesLoadTask task;
    final PodcastTitleListAdapter adapter ;

    @Override
    public void onItemAction(int position, ItemViewInfo itemViewInfo, int action) {
        String episodeId = adapter.getItemIdAt(position);
        switch(action) {
            case 2:
            this.task.fragment.deleteEpisode(episodeId);
        }
    }
}
