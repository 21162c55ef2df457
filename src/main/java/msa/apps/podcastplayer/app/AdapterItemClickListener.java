/*
 * Forwards a tap on a download row to the fragment held by the loading task, so the fragment can
 * add action items for that row.
 */
package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemViewInfo;

class AdapterItemClickListener implements ItemClickListener {

    final DownloadLoadTask parent;

    AdapterItemClickListener(DownloadLoadTask parent) {
        this.parent = parent;
    }

    @Override
    public void onItemClick(ItemViewInfo itemInfo) {
        parent.fragment.addActionItems(itemInfo);
    }
}
