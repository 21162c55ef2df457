/*
 * Routes swipe actions on a download row to the owning fragment. The row position picks the
 * episode from the adapter, and the action id picks which fragment operation runs on that
 * episode's uuid.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import nls.apps.ui.swipe.ItemActionListener;
import nls.apps.ui.swipe.ItemViewInfo;

class AdapterActionListener implements ItemActionListener {

    final DownloadLoadTask parent;

    final DownloadListAdapter adapter;

    AdapterActionListener(DownloadLoadTask parent, DownloadListAdapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    @Override
    public void onItemAction(int id, ItemViewInfo itemInfo, int actionId) {
        // The uuid is looked up before the switch, so every action needs a valid position,
        // including one that matches no case.
        String itemId = adapter.getEpisode(id).getUuid();

        switch (actionId) {
        case 0:
            parent.fragment.sendDownloadRequest(new String[] {itemId});
            break;
        case 1:
            parent.fragment.resumeDownloads(new String[] {itemId});
            break;
        case 2:
            // Unlike the other cases, this passes the row position rather than the uuid.
            parent.fragment.inflateView(id);
            break;
        case 3:
            parent.fragment.runInBackground(new String[] {itemId});
            break;
        case 4:
            parent.fragment.onAddToPlaylistClick(itemId);
            break;
        case 6:
            parent.fragment.loadEpisodeInfo(itemId);
            break;
        default:
            break;
        }

    }
}
