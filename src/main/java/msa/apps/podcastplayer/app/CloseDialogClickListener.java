/*
 * Dismisses the FileSelectionDialog it was created with when the bound view is clicked, without
 * reporting any selection.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class CloseDialogClickListener implements android.view.View.OnClickListener {

    final FileSelectionDialog dialog;

    CloseDialogClickListener(FileSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
