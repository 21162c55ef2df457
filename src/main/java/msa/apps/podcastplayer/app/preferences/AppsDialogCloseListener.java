/*
 * Handles the Close button of the apps dialog. The handler is empty because an AlertDialog button
 * dismisses its dialog after the click.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class AppsDialogCloseListener implements DialogInterface.OnClickListener {
    final AppsFromUsClickListener dialog;

    AppsDialogCloseListener(AppsFromUsClickListener dialog) {
         this.dialog=dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
