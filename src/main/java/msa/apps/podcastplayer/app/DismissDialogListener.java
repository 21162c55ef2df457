/*
 * Closes the dialog on whichever button was pressed and takes no other action.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final PlaylistFragment fragment;

    DismissDialogListener(PlaylistFragment fragment) {this.fragment = fragment;}

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
