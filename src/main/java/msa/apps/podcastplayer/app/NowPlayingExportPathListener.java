/*
 * FileChooserListener for the now-playing screen. It stores the chosen directory under the
 * preference key lastExportPath, then asks NowPlayingFragment to export into that directory. Both
 * the preferences and the fragment are supplied at construction.
 */
package msa.apps.podcastplayer.app;

import android.content.SharedPreferences;

import java.io.File;

class NowPlayingExportPathListener implements FileChooserListener {
    final NowPlayingFragment owner;
    final SharedPreferences preferences;
    NowPlayingExportPathListener(final NowPlayingFragment owner1, final SharedPreferences preferences1) {
        owner = owner1;
        preferences = preferences1;
    }

    /**
     * fileName is ignored. Both the stored path and the export target are the chosen directory.
     */
    @Override
    public void onFileChosen(final String path, final String fileName) {
        // commit() writes synchronously, so the path is saved before exportFile runs.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastExportPath", path);
        editor.commit();
        // The File is built from the directory alone, so the fragment receives the chosen folder
        // itself as the export target.
        owner.exportFile(new File(path));
    }
}
