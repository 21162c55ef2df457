/*
 * Writes the now-playing episode's downloads to the given file, then shows where they went.
 * doInBackground runs exportToFile, which loads PlayerPreferences from the owner's context to find
 * the now-playing uuid. onPostExecute passes the result to showExportResult for the message.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

import java.io.File;

import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

/**
 * Exports downloads for the now-playing episode into file. It then tells the user the file's
 * absolute path.
 */
class ExportNowPlayingTask extends ThreadPoolTask {
    final NowPlayingFragment owner;

    final File file;

    ExportNowPlayingTask(final NowPlayingFragment owner1, final File file1) {
        owner = owner1;
        file = file1;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return exportToFile();
    }

    @Override
    protected void onPostExecute(final Object result) {
        showExportResult((Boolean)result);
    }

    protected Boolean exportToFile(final Void... params) {
        final PlayerPreferences pref = PlayerPreferences.load(owner.getContext());
        final String nowPlayingUuid = pref.getNowPlayingUuid();
        DownloadManager.INSTANCE.exportDownloads(file, nowPlayingUuid);
        return null;
    }

    /**
     * The message is shown whatever result holds. Only a failure while building or showing it is
     * caught and logged.
     */
    protected void showExportResult(final Boolean result) {
        try {
            // The message is the podcast_exported_to_ string with the file's absolute path
            // appended directly; no separator is added here.
            owner.showInfoMessage(owner.getString(R.string.podcast_exported_to_) + file.getAbsolutePath());
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
