/*
 * Opens the edit-mode overflow popup when clicked, creating a fresh menu each time with a listener
 * that acts on the current selection.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageButton;

import com.sydevex.app.R;

class OverflowMenuClickListener implements View.OnClickListener {

    final DownloadListFragment fragment;
    final ImageButton button;

    OverflowMenuClickListener(DownloadListFragment fragment, ImageButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // The popup is anchored to the stored button, not to the clicked view passed in.
        PopupMenu popup = new PopupMenu(fragment.getActivity(), button);
        popup.inflate(R.menu.download_fragment_list_edit_mode_overflow_menu);
        popup.setOnMenuItemClickListener(new EditModeMenuItemListener(this));
        popup.show();
    }

}
