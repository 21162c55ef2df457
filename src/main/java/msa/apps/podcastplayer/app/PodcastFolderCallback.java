package msa.apps.podcastplayer.app;

import java.io.File;

class PodcastFolderCallback implements FileSelectionCallback {

    final BrowseClickListener  parent;
    PodcastFolderCallback(BrowseClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void fileSelected(String dir, String fileName) {
        // A null directory leaves the image field unchanged; otherwise it gets dir and fileName
        // joined.
        if (dir != null) {
            parent.activity.imageInput.setText(dir + File.separator + fileName);
        }
    }
}
