/*
 * Runs the episode downloader end to end under Robolectric, against a local media server that
 * ServedPodcast builds. Each test sets the network with onWifi, builds a show and queues episode
 * uuids through download(). That helper runs the service synchronously through runDownloader. The
 * test then checks three views of the result: the DownloadStore task and its retryCount, the
 * download table row (status, queue position, and file name in notes) and the file on disk.
 * Preferences are written before a run because the service reads them when it starts. Every test
 * closes its server afterwards through the shared show field.
 */
package app.downloader.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.sydevex.app.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import msa.app.downloader.DownloadState;
import msa.apps.podcastplayer.app.ServedPodcast;
import static msa.apps.podcastplayer.app.ServedPodcast.downloaderStart;
import static msa.apps.podcastplayer.app.ServedPodcast.setPreference;
import static msa.apps.podcastplayer.app.ServedPodcast.onWifi;
import static msa.apps.podcastplayer.app.ServedPodcast.runDownloader;
import msa.apps.podcastplayer.app.preferences.APPSettings;
import msa.apps.podcastplayer.app.preferences.SettingsTest;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download engine: DownloadManager queues episodes and starts MsaDownloaderService, whose workers run
 * ItemDownloader against media a local server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * The Robolectric application is the context for every service, store and preference these
     * tests touch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServedPodcast show;

    @Before
    public void startApp() throws Exception {
        // Runs before every test, so each test begins with the app already launched.
        ServedPodcast.launch();
    }

    @After
    public void stopServer() {
        // This guard is needed because show is assigned only inside the tests.
        if (show != null) {
            show.close();
        }
    }

    private DownloadTask task(String uuid) {
        // Reads the in-memory task the downloader keeps for an episode; its retryCount holds the
        // code the assertions compare.
        return DownloadStore.getInstance(app).getByUuid(uuid);
    }

    private static DownloadedEpisode row(String uuid) {
        DownloadedEpisode[] rows = DbManager.INSTANCE.downloadTable.getEpisodesByUuids(uuid);
        // Returns null instead of throwing when the episode has no download row, so tests can
        // assert that an episode was never queued or was removed.
        return rows.length == 0 ? null : rows[0];
    }

    private static File file(String uuid) {
        // The row's notes hold the file name (uuid + "_epN.mp3"), which getFilePath resolves
        // inside the download folder; this throws NullPointerException when the episode has no
        // row.
        return new File(DownloaderService.getFilePath(row(uuid).getNotes()));
    }

    /** Settings: "When the storage quota is reached" -> the choice with this label. */
    private void chooseWhenQuotaReached(String label) {
        // Opens the real settings screen and clicks the preference by its key, so the choice is
        // stored the way a user's choice would be.
        android.app.Activity settings = org.robolectric.Robolectric.buildActivity(APPSettings.class).setup().get();
        ListPreference choice = (ListPreference) SettingsTest.click(
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content), "whenStorageQuotaReached");
        // Picks the entry by its visible label; an unknown label gives index -1, and the assertion
        // below then fails.
        SettingsTest.chooseInList(Arrays.asList(choice.getEntries()).indexOf(label));
        assertEquals(label, choice.getEntry());
    }

    private void download(String... uuids) throws Exception {
        // Queues first, then starts the service; runDownloader returns after the run, so
        // assertions right after it see the results.
        DownloadManager.INSTANCE.addDownloads(uuids);
        runDownloader(downloaderStart(app));
    }


    @Test
    public void anEpisodeIsDownloadedIntoTheDownloadFolder() throws Exception {
        onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 2, 3000);
        String uuid = show.uuid(1);

        download(uuid);

        // The task keeps its last code in retryCount; a run that leaves the whole file on disk
        // ends with 200 here.
        assertEquals(200, task(uuid).retryCount);
        DownloadedEpisode done = row(uuid);
        // The stored name is the uuid joined to the last segment of the served path.
        assertEquals(uuid + "_ep1.mp3", done.getNotes());
        assertEquals(1000, done.getStatus());
        assertEquals(3000, done.getFileSize());
        assertArrayEquals(show.media.get("/ep1.mp3"), Files.readAllBytes(file(uuid).toPath()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SydeVex"), file(uuid).getParentFile());
        // Only the queued episode gets a row, even though the show serves two.
        assertEquals(null, row(show.uuid(2)));
        // completed downloads join their podcast's playlist (autoaddtoplaylist is on by default), and the open
        // screens hear of it
        assertTrue(DbManager.INSTANCE.playlistTable.containsUuid(uuid));
        boolean told = false;
        // Scans every broadcast the app sent, because other broadcasts can come before or after
        // the completion one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= (app.getPackageName() + "_download_complete").equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void serverErrorsAreRetriedDroppedConnectionsResumeAndMissingFilesFail() throws Exception {
        onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 3, 20000);
        // The first request for episode 1 answers 503 once, so only a retry can finish it.
        show.failOnce.put("/ep1.mp3", 503);
        // Episode 2's connection drops after 8000 of its 20000 bytes, so the next request has to
        // ask for the rest with a Range header that starts at 8000.
        show.dropOnce.put("/ep2.mp3", 8000);
        // Episode 3 is absent from the server, so its request gets a 404.
        show.media.remove("/ep3.mp3");

        download(show.uuid(1), show.uuid(2), show.uuid(3));

        for (int i = 1; i <= 2; i++) {
            assertEquals(200, task(show.uuid(i)).retryCount);
            assertArrayEquals(show.media.get("/ep" + i + ".mp3"), Files.readAllBytes(file(show.uuid(i)).toPath()));
        }
        // The request log is the assertion message, so a failure shows what the downloader
        // actually asked for.
        assertTrue(show.requests.toString(), show.requests.contains("/ep2.mp3 bytes=8000-"));
        // An absent file leaves the code at 404 and the row at the fetch-failure state, with no
        // partial file left behind.
        assertEquals(404, task(show.uuid(3)).retryCount);
        assertEquals(DownloadState.STATE_FAILED_FETCHING_URL.getCode(), row(show.uuid(3)).getQueuePosition());
        assertFalse(file(show.uuid(3)).exists());
    }

    @Test
    public void downloadsWaitForTheAllowedNetworkAndForCharging() throws Exception {
        show = new ServedPodcast(app, "Served Show", 1, 3000);
        String uuid = show.uuid(1);

        // Robolectric's default network is mobile, and downloads are Wi-Fi only by default
        download(uuid);
        // Without Wi-Fi the task is held with code 196, and nothing reaches the server.
        assertEquals(196, task(uuid).retryCount);
        assertTrue(show.requests.isEmpty());

        // The allowed list holds only "home", so being on "cafe" still holds the download back,
        // this time with 195 and the network-paused state.
        setPreference(app, "selectedWifiList", new String[] {"home"});
        onWifi(app, "cafe");
        // A plain service intent, unlike downloaderStart, retries the task already queued without
        // queuing it again.
        runDownloader(new Intent(app, MsaDownloaderService.class));
        assertEquals(195, task(uuid).retryCount);
        assertEquals(DownloadState.STATE_PAUSED_NETWORK_UNAVAILABLE.getCode(), row(uuid).getQueuePosition());

        onWifi(app, "home");
        setPreference(app, "downloadOnChargingOnly", true);
        // The broadcast is sticky, so the battery state is there to read whenever the service
        // checks it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        runDownloader(new Intent(app, MsaDownloaderService.class));
        // On the right network but discharging, with charging-only on, the task gets 199 and the
        // charging-paused state, and still sends no request.
        assertEquals(199, task(uuid).retryCount);
        assertEquals(DownloadState.STATE_PAUSED_NEED_BATTERY_CHARGING.getCode(), row(uuid).getQueuePosition());
        assertTrue(show.requests.isEmpty());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The same intent, sent once charging, lets the held task complete.
        runDownloader(new Intent(app, MsaDownloaderService.class));
        assertEquals(200, task(uuid).retryCount);
        assertEquals(1000, row(uuid).getStatus());
    }

    @Test
    public void aFullQuotaStopsDownloadsOrFreesTheOldestNotPlayingOnes() throws Exception {
        onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 4, 3000);
        // The quota preference is in gigabytes: 7000 / 2^30 GiB is 7000 bytes, room for two of the
        // 3000-byte episodes but not for three.
        setPreference(app, "downloadStorageQuota", 7000f / (1 << 30));
        chooseWhenQuotaReached("Delete the oldest played downloads");

        // "free up space": after each download the oldest files go until the folder is under the quota,
        // never the episode that is playing
        PlayerPreferences playing = PlayerPreferences.load(app);
        playing.setNowPlayingUuid(show.uuid(1));
        playing.save(app);
        download(show.uuid(1));
        download(show.uuid(2));
        // After this download the folder holds 9000 bytes against 7000; episode 1 is playing, so
        // episode 2, the next oldest, is deleted, leaving 6000.
        download(show.uuid(3));
        File second = new File(DownloaderService.getFilePath(show.uuid(2) + "_ep2.mp3"));
        // The deletion follows the download's return, so the test polls for it instead of checking
        // at once.
        ServedPodcast.waitFor("the oldest not playing download to go", () -> !second.exists());
        assertTrue(new File(DownloaderService.getFilePath(show.uuid(1) + "_ep1.mp3")).exists());
        assertTrue(new File(DownloaderService.getFilePath(show.uuid(3) + "_ep3.mp3")).exists());
        assertEquals(null, row(show.uuid(2)));
        // Takes the first notification posted, which must be the removal notice.
        Notification removed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.download_removed), shadowOf(removed).getContentTitle().toString());

        // "stop downloading": the download that would pass the quota fails as storage full
        chooseWhenQuotaReached("Stop downloading");
        // Episode 4 would take the folder from 6000 to 9000 bytes; with stop-downloading chosen it
        // fails with 498 and the storage-full state, and no earlier file is removed.
        download(show.uuid(4));
        assertEquals(498, task(show.uuid(4)).retryCount);
        assertEquals(DownloadState.STATE_FAILED_SDCARD_FULL.getCode(), row(show.uuid(4)).getQueuePosition());
        assertTrue(new File(DownloaderService.getFilePath(show.uuid(1) + "_ep1.mp3")).exists());
    }

    @Test
    public void newEpisodesAreDownloadedAfterARefreshAndOnlyTheNewestKept() throws Exception {
        onWifi(app, "home");
        // Turns on auto-download at start; loadPreferences then reloads the cached settings so the
        // downloader sees the new value.
        setPreference(app, "autoDownloadOnStart", true);
        msa.apps.podcastplayer.settings.AppPreferences.loadPreferences(app);
        show = new ServedPodcast(app, "Served Show", 2, 3000);
        // With a keep limit of 2 for this podcast, a third download forces one older one out.
        DbManager.INSTANCE.podTable.setKeepDownloadLimit(show.key, 2);
        // No explicit queue is given: auto-download picks up both published episodes.
        runDownloader(downloaderStart(app));
        assertEquals(1000, row(show.uuid(1)).getStatus());
        assertEquals(1000, row(show.uuid(2)).getStatus());

        // publish adds episode 3 on the server, and refresh re-reads the feed so the app knows of
        // it before the next run.
        show.publish();
        show.refresh(app);
        runDownloader(downloaderStart(app));

        assertEquals(1000, row(show.uuid(3)).getStatus());
        assertTrue(file(show.uuid(3)).exists());
        // Three episodes have been downloaded against a limit of 2, so one older download is gone
        // and the newest stays.
        assertEquals(2, DbManager.INSTANCE.downloadTable.countDownloads());
    }

    @Test
    public void theStartUpSyncMatchesTheRecordsToTheDownloadFolder() throws Exception {
        onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 3, 2000);
        download(show.uuid(1), show.uuid(2), show.uuid(3));
        // The folder is taken before the delete because file() only builds a path from the row.
        File folder = file(show.uuid(1)).getParentFile();
        assertTrue(file(show.uuid(1)).delete()); // removed behind the app's back
        // Records a whole, downloaded file as still downloading at 0 of 2000 bytes.
        DbManager.INSTANCE.downloadTable.updateProgress(show.uuid(2), 0, 2000, DownloadState.STATE_DOWNLOADING);
        File stray = new File(folder, "stray.mp3");
        // Puts a file in the folder that no record points to.
        Files.write(stray.toPath(), new byte[10]);

        // the start-up's FileMonitorService start
        org.robolectric.Robolectric.buildService(msa.apps.podcastplayer.app.service.FileMonitorService.class,
                new Intent(app, msa.apps.podcastplayer.app.service.FileMonitorService.class)).create().startCommand(0, 1);
        // The sync runs in the background after the start command, so the test waits for the stray
        // file's removal.
        ServedPodcast.waitFor("the stray file to go", () -> !stray.exists());

        // Because its file is gone, episode 1's record falls back to status 0 and the idle state.
        assertEquals(0, row(show.uuid(1)).getStatus());
        assertEquals(DownloadState.STATE_IDLE.getCode(), row(show.uuid(1)).getQueuePosition());
        // The whole file on disk makes the sync mark the downloading record completed, with status
        // 1000.
        assertEquals(1000, row(show.uuid(2)).getStatus());
        assertEquals(DownloadState.STATE_COMPLETED.getCode(), row(show.uuid(2)).getQueuePosition());
        assertEquals(1000, row(show.uuid(3)).getStatus());
        assertTrue(file(show.uuid(2)).exists());
        assertTrue(file(show.uuid(3)).exists());
        // The sync also leaves a .nomedia marker, which keeps Android's media scanner out of the
        // folder.
        assertTrue(new File(folder, ".nomedia").exists());
    }
}
