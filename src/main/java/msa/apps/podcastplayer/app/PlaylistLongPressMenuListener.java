/*
 * Handles the long-press popup menu for one playlist episode, given by the string passed at
 * construction. Each action edits the static selection in PlaylistAdapter and then calls into
 * PlaylistFragment. All three actions are skipped while AppPreferences.getKeepAwake returns true,
 * but the result still reports the menu id as handled.
 */
package msa.apps.podcastplayer.app;

import android.view.MenuItem;

import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.settings.AppPreferences;

class PlaylistLongPressMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener
{
    final PlaylistFragment fragment;
    /**
     * Key of the pressed episode. It is used both in PlaylistAdapter's selection and as the item
     * handed to the fragment.
     */
    final String episodeName;

    PlaylistLongPressMenuListener(PlaylistFragment fragment, String episodeName) {
        this.fragment = fragment;
        this.episodeName = episodeName;
    }

    /**
     * Handles the long-press menu for one episode. While the order is being edited, each action is
     * skipped, but a known item id still returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean menuItemClicked = true;

        switch (item.getItemId())
        {
            // The flag is set so that the next TogglePlaylistSelectAllTask run selects every episode.
            case R.id.action_longpress_menu_action_mode:
                // editMode is set before the keep-awake check, so it changes even when the rest of
                // this case is skipped.
                fragment.editMode = true;
                if (!AppPreferences.getKeepAwake()) {
                    PlaylistAdapter.addSelected(episodeName);
                    if (fragment.editModeItem != null) {
                        // The action view is expanded only when it is not already expanded. A null
                        // editModeItem skips this step, and the episode stays selected.
                        if (!android.support.v4.view.MenuItemCompat.isActionViewExpanded(fragment.editModeItem)) {
                            android.support.v4.view.MenuItemCompat.expandActionView(fragment.editModeItem);
                        }
                    }
                }
                break;
            case R.id.action_longpress_set_unplayed:
                if (!AppPreferences.getKeepAwake()) {
                    // The episode is removed from the selection before being re-added to the
                    // playlist, so it is not left checked afterwards.
                    PlaylistAdapter.removeSelected(episodeName);
                    fragment.addEpisodeToPlaylist(episodeName);
                }
                break;
            // Any earlier selection is replaced by just this episode before the remove dialog
            // opens.
            case R.id.action_longpress_menu_delete:
                if (!AppPreferences.getKeepAwake()) {
                    PlaylistAdapter.clearSelected();
                    PlaylistAdapter.addSelected(episodeName);
                    // A one-element list is passed instead of getSelectedIds, so only this episode
                    // reaches the dialog.
                    Collection episodes = new ArrayList();
                    episodes.add(episodeName);
                    fragment.deleteSelectedEpisodes(episodes);
                }
                break;
            // Unknown ids return false, so the click is not reported as handled.
            default:
                menuItemClicked = false;
        }

        return menuItemClicked;
    }
}
