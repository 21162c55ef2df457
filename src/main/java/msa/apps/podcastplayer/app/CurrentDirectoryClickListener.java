/*
 * Tapping the current-directory label moves the dialog up one folder through navigateUp, the same
 * action as the folder-up button.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class CurrentDirectoryClickListener implements android.view.View.OnClickListener {

    final FileSelectionDialog dialog;

    CurrentDirectoryClickListener(FileSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.navigateUp();
    }

}
