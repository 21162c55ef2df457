/*
 * Handles the Cancel button of the newer download-location dialog. The handler is empty because an
 * AlertDialog dismisses itself after a button click.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class DownloadLocationCancelListener implements DialogInterface.OnClickListener {
    final DownloadLocationClickListener owner;

    DownloadLocationCancelListener(DownloadLocationClickListener owner) {
         this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
