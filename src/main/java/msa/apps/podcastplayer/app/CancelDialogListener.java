/*
 * Closes the dialog on any button press. The held fragment is not touched, so no other playlist
 * state changes.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final PlaylistFragment fragment;
    CancelDialogListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
