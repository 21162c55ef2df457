/*
 * Switches the playlist screen in and out of order editing as a collapsible menu item expands or
 * collapses. Expanding keeps the screen awake, clears the selection, turns on row dragging and
 * hides refresh and the other menu items. Collapsing turns each of these back.
 */
package msa.apps.podcastplayer.app;

import android.view.MenuItem;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.playlist.PlaylistSortOrder;
import msa.apps.podcastplayer.settings.AppPreferences;
import com.mobeta.android.dslv.DragSortListView;

class ActionModeCallback implements android.support.v4.view.MenuItemCompat.OnActionExpandListener
{
    final PlaylistFragment fragment;

    ActionModeCallback(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Collapsing leaves the stored sort order at MANUALLY. Only the awake flag, selection,
     * dragging, refresh and menu visibility are restored, and returning true lets the item
     * collapse.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        AppPreferences.setKeepAwake(false);
        PlaylistAdapter.clearSelected();
        // findListView can return null, and then the drag switch and the adapter refresh are
        // skipped.
        DragSortListView listView = fragment.findListView();
        if (listView != null) {
            listView.setDragEnabled(false);
            fragment.notifyAdapterChanged();
        }
        fragment.setRefreshEnabled( true);
        fragment.setMenuItemsVisible(true);
        return true;
    }

    /**
     * Enters order editing and forces the sort order to MANUALLY. While the editing flag is set,
     * PlaylistLongPressMenuListener skips its actions. The adapter is notified only if the list view exists.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        AppPreferences.setKeepAwake(true);
        PlaylistAdapter.clearSelected();
        AppPreferences.setPlaylistSortOption(fragment.getContext(), PlaylistSortOrder.MANUALLY);
        DragSortListView listView = fragment.findListView();
        if (listView != null) {
            listView.setDragEnabled(true);
            fragment.notifyAdapterChanged();
        }
        fragment.notifyAdapterChanged();
        fragment.setRefreshEnabled( false);
        fragment.setMenuItemsVisible(false);
        return true;
    }
}
