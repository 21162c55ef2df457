/*
 * When the newer dialog's revert button is pressed, resets the download location to the root of
 * primary external storage.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

class RevertLocationListener implements DialogInterface.OnClickListener {
    final DownloadLocationClickListener owner;

    RevertLocationListener(DownloadLocationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File path = Environment.getExternalStorageDirectory();
        // The absolute path of that root is the value handed to the fragment.
        String selected = path.getAbsolutePath();
        owner.fragment.setDownloadLocation(selected);
    }
}
