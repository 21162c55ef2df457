/*
 * Exports the given episode ids into a folder on a ThreadPoolTask worker, then reports the
 * destination. doInBackground hands the ids to DownloadManager.exportDownloads, and onPostExecute
 * shows an info message that ends with the folder's absolute path.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

import java.io.File;
import java.util.Collection;

import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class ExportTask extends ThreadPoolTask {
    ExportTask(FavoriteEpisodeFragment fragment, File file, Collection collection) {
        this.fragment = fragment;
        this.file = file;
        this.episodes = collection;
    }

    final FavoriteEpisodeFragment fragment;
    final File file;
    final Collection episodes;

    @Override
    protected Object doInBackground(Object[] objArray1) {
        return this.exportInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.showExportResult((Boolean) result);
    }

    protected Boolean exportInBackground(Void... voidArray) {
        // toArray fills a String array sized to the collection, so every element must be a String
        // or an ArrayStoreException is thrown.
        DownloadManager.INSTANCE.exportDownloads(this.file, (String[]) this.episodes.toArray(
                new String[this.episodes.size()]));
        // showExportResult ignores its argument, so this null carries no status.
        return (Boolean) null;
    }

    protected void showExportResult(Boolean v) {
        // Exceptions, for example getString on a fragment that is no longer attached, are printed
        // instead of thrown.
        try {
            this.fragment.showInfoMessage(this.fragment.getString(R.string.podcast_exported_to_) + this.file.getAbsolutePath());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
