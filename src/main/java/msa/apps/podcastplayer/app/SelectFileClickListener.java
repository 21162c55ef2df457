/*
 * Reports the selected entry to the dialog's listener as its folder's absolute path and its name,
 * then closes the dialog; with no listener it only closes.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class SelectFileClickListener implements android.view.View.OnClickListener {

    final FileSelectionDialog dialog;

    SelectFileClickListener(FileSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            // Requires selectedPosition to index an entry; a value of -1 would make get throw.
            String selectedElement = ((FileSelectionItem) dialog.entries.get(dialog.selectedPosition)).name;
            dialog.listener.onFileSelected(dialog.currentDir.getAbsolutePath(), selectedElement);
        }
        dialog.dismiss();
    }

}
