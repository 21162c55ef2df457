package msa.apps.podcastplayer.app;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import msa.apps.podcastplayer.settings.AppPreferences;

class EditModeCallback implements MenuItemCompat.OnActionExpandListener {

    final DownloadListFragment fragment;

    EditModeCallback(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Undoes onMenuItemActionExpand(): the player flag goes off and touch and menu items come back. Both paths clear
     * the selection, so no stale picks carry over.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        AppPreferences.setPlayerExpanded(false);
        DownloadListAdapter.clearSelected();
        fragment.onDownloadStateChanged();
        fragment.setTouchEnabled(true);
        fragment.setMenuItemsVisible(true);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        AppPreferences.setPlayerExpanded(true);
        DownloadListAdapter.clearSelected();
        fragment.onDownloadStateChanged();
        // The count is refreshed after clearing, so it starts from zero before touch is disabled.
        fragment.updateSelectionCount();
        fragment.setTouchEnabled(false);
        fragment.setMenuItemsVisible(false);
        return true;
    }
}
