/*
 * Dialog button handler that closes its dialog and nothing more; the stored owner dialog fragment
 * is not touched.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class FragmentDismissListener implements DialogInterface.OnClickListener {
    final DownloadLocationErrorDialog owner;

    FragmentDismissListener(DownloadLocationErrorDialog fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
