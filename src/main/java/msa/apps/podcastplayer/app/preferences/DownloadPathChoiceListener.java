/*
 * Applies the storage path tapped in the download-location list as the new download location, then
 * closes the dialog.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

import java.util.List;

class DownloadPathChoiceListener implements DialogInterface.OnClickListener {
    final DownloadLocationClickListener owner;
    final List paths;

    DownloadPathChoiceListener(DownloadLocationClickListener owner, List paths) {
        this.owner = owner;
        this.paths = paths;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which indexes the same list the adapter shows.
            String selected = (String) paths.get(which);
            owner.fragment.setDownloadLocation(selected);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dialog.dismiss();
    }
}
