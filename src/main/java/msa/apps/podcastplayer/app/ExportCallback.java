package msa.apps.podcastplayer.app;

import android.content.SharedPreferences;

import java.io.File;
import java.util.Collection;

/**
 * Called by FileBrowserDialog once a folder is confirmed.
 */
class ExportCallback implements FileChooserListener {
    ExportCallback(FavoriteEpisodeFragment fragment, SharedPreferences prefs, Collection collection) {
        this.fragment = fragment;
        this.preferences = prefs;
        this.episodes = collection;
    }

    final FavoriteEpisodeFragment fragment;
    final SharedPreferences preferences;
    final Collection episodes;

    @Override
    public void onFileChosen(String directory, String fileName) {
        SharedPreferences.Editor editor = this.preferences.edit();
        // Saved under the key showExportFolderChooser reads, so the next chooser opens here. commit() writes
        // synchronously before the export starts.
        editor.putString("lastExportPath", directory);
        editor.commit();
        // Only the directory is used; the fileName argument is ignored.
        FavoriteEpisodeFragment.exportTo(this.fragment, new File(directory), this.episodes);
    }
}
