/*
 * Handles the edit-mode overflow popup. The selection is read from the adapter when an item is
 * clicked, then either opened in the export dialog or sent for redownload.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.sydevex.app.R;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;

class EditModeMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    final OverflowMenuClickListener parent;

    EditModeMenuItemListener(OverflowMenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Collection selected = DownloadListAdapter.getSelected();
        switch(item.getItemId()) {
        case R.id.action_edit_mode_download_copy_to:
            parent.fragment.showExportDialog(selected);
            return true;
        case R.id.action_edit_mode_redownload:
            // The selection is copied into a String array, so it must hold uuid strings.
            parent.fragment.runInBackground((String[]) selected.toArray(new String[selected.size()]));
            return true;
        // Returning false leaves any other menu item unconsumed.
        default:
            return false;
        }
    }

}
