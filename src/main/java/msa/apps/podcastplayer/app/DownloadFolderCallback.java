/*
 * Writes a file picked in a selection dialog into the host activity's image field as directory,
 * separator and file name.
 */
package msa.apps.podcastplayer.app;

import java.io.File;

class DownloadFolderCallback implements FileSelectionListener {
    final VirtualPodcastAddClickListener host;

    DownloadFolderCallback(VirtualPodcastAddClickListener host) {
        this.host  = host;
    }

    @Override
    public void onFileSelected(String dir, String fileName) {
        // A null directory leaves the field unchanged.
        if (dir != null) {
            host.activity.imageInput.setText(dir + File.separator + fileName);
        }
    }
}
