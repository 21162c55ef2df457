/*
 * Dismisses the playlist chooser from its close button without reporting any selection to the
 * callback.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class PlaylistCancelListener implements DialogInterface.OnClickListener {
    final BaseListFragment owner;

    PlaylistCancelListener(final BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
