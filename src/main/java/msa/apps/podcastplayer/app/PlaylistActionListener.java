/*
 * Handles swipe actions on playlist items. The position is turned into an item id through the
 * PodcastListAdapter, and action id 2 deletes that episode through the load task's fragment; any
 * other action id does nothing.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.PodcastListAdapter;
import nls.apps.ui.swipe.ItemActionListener;
import nls.apps.ui.swipe.ItemViewInfo;

class PlaylistActionListener implements ItemActionListener {

    final PodcastListAdapter playlist;
    final EpisodeListLoadTask owner;
    PlaylistActionListener(EpisodeListLoadTask owner1, PodcastListAdapter playlist1) {
        owner = owner1;
        playlist = playlist1;
    }

    @Override
    public void onItemAction(final int position, final ItemViewInfo item, final int actionId) {
        // The id is looked up before the switch, so it is read for every action id.
        final String podcastId = playlist.getItemIdAt(position);
        switch (actionId) {
            case 2:
                owner.fragment.deleteEpisode(podcastId);
                break;
        }
    }
}
