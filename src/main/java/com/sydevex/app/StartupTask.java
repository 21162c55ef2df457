/*
 * Initializes the app in the background, then replaces the startup page with SydeVexActivity. It
 * marks a first run when the changelog reports a version change. It then initializes the database,
 * merges categories on a first run, marks the database ready, schedules feed fetching and starts
 * three services. Progress values 1 to 3 drive the loading label on the UI thread, and firstRun is
 * passed to the main activity as an extra.
 */
package com.sydevex.app;

import android.content.Intent;
import android.widget.TextView;

import msa.apps.podcastplayer.app.service.DBUpdateService;
import msa.apps.podcastplayer.app.service.FetchScheduler;
import msa.apps.podcastplayer.app.service.FileMonitorService;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.RefreshInterval;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.ChangeLog;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

/**
 * Initialize the database and launch the main activity
 */
class StartupTask extends ThreadPoolTask<Void, Integer, Boolean> {
    final StartupPage page;

    StartupTask(StartupPage page) {
        this.page = page;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            ChangeLog cl = new ChangeLog(page.context, R.raw.changelog);
            if (cl.isVersionChanged()) {
                // This is the only place firstRun becomes true. A changelog failure leaves it
                // false.
                page.firstRun = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Each stage's progress value is published before the stage runs, so the label names
            // the work in progress.
            publishProgress(1);
            DbManager.INSTANCE.init(page.context);
            publishProgress(2);
            if (page.firstRun) {
                DbManager.INSTANCE.mergeCategories(page.context);
            }
            // Set before scheduling and starting services, so it stays true even if a later step
            // throws.
            StartupPage.databaseReady = true;
            publishProgress(3);
            final RefreshInterval globalRefreshInterval = SubscriptionManager.Instance.getGlobalRefreshInterval();
            FetchScheduler.scheduleIfAbsent(page.getApplicationContext(), globalRefreshInterval);
            Intent fileMonitorServiceIntent = new Intent(page.context, FileMonitorService.class);
            page.startService(fileMonitorServiceIntent);

            final Intent downloadIntent = new Intent(page.context, MsaDownloaderService.class);
            page.startService(downloadIntent);

            final Intent dbSrvcIntent = new Intent(page.context, DBUpdateService.class);
            page.startService(dbSrvcIntent);
        } catch (Exception e) {
            // Failures are only logged and the method still returns true, so the main activity
            // always launches.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateLoadingMessage(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        launchMainActivity(result);
    }

    protected void launchMainActivity(Boolean result) {
        Intent intent = new Intent(page.getApplication(), SydeVexActivity.class);
        intent.putExtra("firstRun", page.firstRun);
        // The startup page finishes before the main activity starts, so back navigation does not
        // return to it.
        page.finish();
        page.startActivity(intent);
    }

    protected void updateLoadingMessage(Integer... values) {
        try {
            TextView tv = (TextView) page.findViewById(R.id.textView_loading_msg);
            if (tv != null) {
                // Values other than 1, 2 and 3 leave the label unchanged.
                switch (values[0]) {
                    case 1:
                        tv.setText("Initialize the database...");
                        break;
                    case 2:
                        tv.setText("Upgrading the database...");
                        break;
                    case 3:
                        tv.setText("Launching...");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
