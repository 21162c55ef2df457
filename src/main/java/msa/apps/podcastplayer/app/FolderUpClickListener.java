/*
 * Moves the dialog to the parent folder via navigateUp; at the root it only reloads the same
 * folder.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class FolderUpClickListener implements android.view.View.OnClickListener {

    final FileSelectionDialog dialog;

    FolderUpClickListener(FileSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.navigateUp();
    }

}
