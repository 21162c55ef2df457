/*
 * Handles the edit-mode overflow popup. The copy-to item takes the current selection and starts
 * the export folder chooser. The set-played item calls setSelectionPlayed on the fragment. Other
 * items return false.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.sydevex.app.R;

import java.util.Collection;

class OverflowMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    OverflowMenuItemListener(OverflowClickListener clickListener) {
        this.overflowListener = clickListener;
    }

    final OverflowClickListener overflowListener;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_edit_mode_download_copy_to: {
                // An empty selection makes the chooser show a warning instead of the dialog, and a
                // null one does nothing.
                Collection episodeIds = this.overflowListener.fragment.getSelectedEpisodes();
                FavoriteEpisodeFragment.chooseExportFolder(this.overflowListener.fragment, episodeIds);
            }
                break;
            case R.id.action_set_played:
                // Passes true to setSelectionPlayed for the set-played item.
                this.overflowListener.fragment.setSelectionPlayed(true);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
