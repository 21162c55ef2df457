package msa.apps.podcastplayer.app;

import java.io.File;

class RadioFolderCallback implements FileSelectionCallback {

    final RadioBrowseClickListener parent;
    RadioFolderCallback(RadioBrowseClickListener parent) {
        this.parent  =parent;
    }

    @Override
    public void fileSelected(String dir, String fileName) {
        // A null directory leaves the folder field unchanged; otherwise it gets dir and fileName
        // joined.
        if (dir != null) {
            parent.activity.folderInput.setText(dir + File.separator + fileName);
        }
    }
}
