/*
 * On any dialog button it clears the fragment's selection, redraws the list and updates the
 * selection count. The count is updated last so it reflects the cleared selection.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class RefreshAfterDialogListener implements DialogInterface.OnClickListener {
    final EpisodeListFragment owner;

    RefreshAfterDialogListener(EpisodeListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.clearSelection();
        owner.refreshAdapter();
        owner.updateSelectionCount();
    }
}
