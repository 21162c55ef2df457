/*
 * Writes the file picked in the image selection dialog into the radio activity's logo field as
 * directory, separator and file name.
 */
package msa.apps.podcastplayer.app;

import java.io.File;

class RadioFolderCallback implements FileSelectionListener {

    final RadioBrowseClickListener parent;
    RadioFolderCallback(RadioBrowseClickListener parent) {
        this.parent  =parent;
    }

    @Override
    public void onFileSelected(String dir, String fileName) {
        // A null directory changes nothing.
        if (dir != null) {
            parent.activity.logoEditText.setText(dir + File.separator + fileName);
        }
    }
}
