/*
 * Tests whether the download folder under path can be written, on whatever thread runs this. A
 * failed test posts DownloadLocationErrorDialog to the activity. A passing test records the
 * location as validated in preferences.
 */
package msa.apps.podcastplayer.app;

import java.io.File;

import msa.apps.podcastplayer.settings.AppPreferences;

class StorageCheckRunnable implements Runnable {

    final AbstractPodcastPlayerActivity activity;
    final String path;

    StorageCheckRunnable(AbstractPodcastPlayerActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    /**
     * Checks whether the SydeVex folder under path is writable.
     */
    @Override
    public void run() {

        // A failing check counts as a valid location
        boolean valid = true;
        try {
            valid = msa.apps.podcastplayer.util.FileUtils
                    .canWriteToDir(new File(path, "SydeVex/"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(!valid) {
            // runOnUiThread lets the dialog come up even when run executes off the main thread.
            // The location is not marked validated in this case.
            activity.runOnUiThread(new DownloadLocationErrorDialog(this));
        } else {
            AppPreferences.setDownloadLocationValidated(true, activity.getApplicationContext());
        }
    }
}
