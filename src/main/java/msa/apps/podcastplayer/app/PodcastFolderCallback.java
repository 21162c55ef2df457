/*
 * Writes the file picked in the image selection dialog into the activity's image field as
 * directory, separator and file name.
 */
package msa.apps.podcastplayer.app;

import java.io.File;

class PodcastFolderCallback implements FileSelectionListener {

    final BrowseClickListener  parent;
    PodcastFolderCallback(BrowseClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFileSelected(String dir, String fileName) {
        // A null directory changes nothing.
        if (dir != null) {
            parent.activity.imageInput.setText(dir + File.separator + fileName);
        }
    }
}
