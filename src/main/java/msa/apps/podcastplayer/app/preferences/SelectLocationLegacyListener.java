package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class SelectLocationLegacyListener implements DialogInterface.OnClickListener {
    final DownloadLocationClickListener owner;

     SelectLocationLegacyListener(DownloadLocationClickListener owner) {
         this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A custom location comes from the fragment's folder picker.
        owner.fragment.showRestoreFolderPicker();
    }
}
