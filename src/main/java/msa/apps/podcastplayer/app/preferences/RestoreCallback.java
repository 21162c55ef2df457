/*
 * Takes the folder path returned by the file chooser and sets it as the download location. The
 * file name is ignored.
 */
package msa.apps.podcastplayer.app.preferences;

import msa.apps.podcastplayer.app.FileChooserListener;

class RestoreCallback implements FileChooserListener {
    final SettingsFragment fragment;

    RestoreCallback(SettingsFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onFileChosen(String path, String filename)
    {
        fragment.setDownloadLocation(path);
    }
}
