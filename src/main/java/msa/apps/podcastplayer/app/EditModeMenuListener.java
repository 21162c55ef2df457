/*
 * Runs when the favorites edit action view opens or closes. Both directions set the edit-mode flag
 * first, so later taps in FavoriteEpisodeFragment.onItemClick take the matching path. Both also
 * clear the static selection so no earlier choice carries over. Expanding hides the fragment menu,
 * and collapsing shows it again.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Keeps the title-list edit-mode flag in step with the edit action view: true while expanded, false when
 * collapsed.
 */
class EditModeMenuListener implements MenuItemCompat.OnActionExpandListener {
    EditModeMenuListener(FavoriteEpisodeFragment fragment) {
        this.fragment = fragment;
    }

    final FavoriteEpisodeFragment fragment;

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        AppPreferences.setTitleListEditMode(false);
        this.fragment.clearSelection();
        try {
            // A null adapter, which occurs when the list view is missing, is skipped. A cast
            // failure or other exception is printed, and the menu update below still runs.
            PodcastTitleListAdapter adapter = (PodcastTitleListAdapter) this.fragment.getEpisodeAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.fragment.setMenuVisible(true);
        // Returning true lets the action view collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        AppPreferences.setTitleListEditMode(true);
        this.fragment.clearSelection();
        try {
            PodcastTitleListAdapter adapter = (PodcastTitleListAdapter) this.fragment.getEpisodeAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.fragment.setMenuVisible(false);
        // Runs after clearSelection, so the shown count reflects the emptied selection.
        this.fragment.updateSelectionCount();
        return true;
    }
}
