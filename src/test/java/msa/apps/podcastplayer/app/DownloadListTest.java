/*
 * Drives the Downloads screen under Robolectric against podcasts served locally. Each test serves
 * feeds with ServedPodcast, queues episodes through DownloadManager and runs the downloader
 * service. It then opens the screen by its navigation button and acts as a user would, through the
 * toolbar menu, swipe buttons and the long-press sheet. Helpers read rows back as text, with
 * section headers in brackets and episode titles followed by any visible status, so assertions
 * compare what a user reads. Results are then checked in the download store, the download and
 * playlist tables and the files on disk.
 */
package msa.apps.podcastplayer.app;

import static msa.apps.podcastplayer.app.ServedPodcast.downloaderStart;
import static msa.apps.podcastplayer.app.ServedPodcast.idle;
import static msa.apps.podcastplayer.app.ServedPodcast.onWifi;
import static msa.apps.podcastplayer.app.ServedPodcast.runDownloader;
import static msa.apps.podcastplayer.app.ServedPodcast.texts;
import static msa.apps.podcastplayer.app.ServedPodcast.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevex.app.R;
import com.sydevex.app.SydeVexActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.downloader.impl.DownloadStore;
import app.downloader.impl.DownloaderService;
import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.feed.DownloadedEpisode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The Downloads screen (DownloadListFragment) over downloads the engine made from a served podcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every podcast a test serves; stopServers closes each one after the test, pass or fail, so no
     * server outlives its test.
     */
    private final List<ServedPodcast> shows = new ArrayList<>();
    /**
     * The activity the helpers read from. It is launched before each test, and one test replaces
     * it with the activity the progress notification opens, so helpers must always go through this
     * field.
     */
    private Activity main;

    @Before
    public void startApp() throws Exception {
        // The adapter's selection is held on the class, not the instance, so it is cleared here;
        // otherwise edit-mode picks from one test would carry into the next.
        main = ServedPodcast.launch();
        DownloadListAdapter.clearSelected();
    }

    @After
    public void stopServers() {
        for (ServedPodcast show : shows) {
            show.close();
        }
    }

    private ServedPodcast serve(String title, int episodes, int size) throws Exception {
        // The show is registered before the caller can fail on it, so stopServers still closes its
        // server.
        ServedPodcast show = new ServedPodcast(app, title, episodes, size);
        shows.add(show);
        return show;
    }

    private void download(String... uuids) throws Exception {
        DownloadManager.INSTANCE.addDownloads(uuids);
        // The tests read files and store values right after this returns, so the downloader run is
        // expected to finish its queue first.
        runDownloader(downloaderStart(app));
    }

    private DownloadListFragment openDownloads(Activity activity) throws Exception {
        activity.findViewById(R.id.menu_nav_downloads).performClick();
        // The list is polled for because it is not there at once after the tap; only once it holds
        // a DownloadListAdapter is the fragment in view_area the Downloads fragment that the cast
        // expects.
        waitFor("the download list", () -> list(activity) != null && list(activity).getAdapter() instanceof DownloadListAdapter);
        return (DownloadListFragment) ((SydeVexActivity) activity).getSupportFragmentManager().findFragmentById(R.id.view_area);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_download);
    }

    /** Each row as the user reads it: a section title, or the episode title and its status line. */
    private List<String> rows() {
        ListView list = list(main);
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass, so a list that has no adapter yet gives an empty
        // result instead of a NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView rather than read from on-screen children, so
            // rows scrolled out of view are included too.
            View row = list.getAdapter().getView(i, null, list);
            TextView group = (TextView) row.findViewById(R.id.group_title);
            // A row counts as a section header only while its group title is visible. For example,
            // the header reads "[Failed downloads]", an episode with a status reads "Episode 2 "
            // plus the status, and one without a visible status reads just "Episode 1".
            if (group != null && group.getVisibility() == View.VISIBLE) {
                rows.add("[" + group.getText() + "]");
            } else {
                TextView status = (TextView) row.findViewById(R.id.item_download_status);
                rows.add(((DownloadListAdapter) list.getAdapter()).getEpisode(i).getTitle()
                        + (status != null && status.getVisibility() == View.VISIBLE ? " " + status.getText() : ""));
            }
        }
        return rows;
    }

    private void waitForRows(String what, java.util.function.Predicate<List<String>> condition) throws InterruptedException {
        try {
            // On timeout the error is rethrown with the rows as they stood, so the failure shows
            // what the screen listed.
            waitFor(what, () -> condition.test(rows()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + rows());
        }
    }

    private int position(String title) {
        DownloadListAdapter adapter = (DownloadListAdapter) list(main).getAdapter();
        // The index returned is a list position, the same one getView and the list listeners take,
        // so it can be passed to them directly.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(adapter.getEpisode(i).getTitle())) {
                return i;
            }
        }
        // No title matched, so the failure lists the current rows.
        throw new AssertionError(title + " is not listed: " + rows());
    }

    /** Taps the action a swipe uncovers on the row. */
    private void swipeAction(String title, String action) {
        ListView list = list(main);
        // The button is found by its label in a freshly built row view and clicked directly; no
        // swipe gesture is performed.
        View row = list.getAdapter().getView(position(title), null, list);
        View button = find(row, action);
        assertNotNull(action + " is not among the row's actions", button);
        button.performClick();
        idle();
    }

    /** Long-presses the row and picks the item from the sheet that opens. */
    private void longPress(String title, String item) {
        ListView list = list(main);
        int pos = position(title);
        View row = list.getAdapter().getView(pos, null, list);
        // The list's long-click listener is called directly, with the row position as both
        // position and id, and it must report the event as handled.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos));
        idle();
        // The sheet is taken as the latest dialog shown, so nothing else may open a dialog between
        // the long press and this read.
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = findGrid(sheet.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object entry = grid.getAdapter().getItem(i);
            // Sheet entries are matched by MenuItem title; entries that are not MenuItems are
            // skipped. If nothing matches, the assertion below fails.
            if (entry instanceof android.view.MenuItem && item.equals(((android.view.MenuItem) entry).getTitle().toString())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the long-press sheet");
    }

    private static GridView findGrid(View view) {
        // Searches depth first and returns the first GridView under the view, or null when there
        // is none.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Searches depth first for the first TextView whose text equals the given text exactly;
        // returns null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the item from the screen's toolbar menu. */
    private void menu(int id) {
        // performIdentifierAction returns false when no menu item with that id handled the action,
        // and that fails the assert.
        assertTrue(((android.support.v7.widget.Toolbar) main.findViewById(R.id.action_toolbar)).getMenu()
                .performIdentifierAction(id, 0));
        idle();
    }

    private static DownloadedEpisode row(String uuid) {
        DownloadedEpisode[] rows = DbManager.INSTANCE.downloadTable.getEpisodesByUuids(uuid);
        // Returns null once the download table has no entry for the uuid; when several come back,
        // the first is taken.
        return rows.length == 0 ? null : rows[0];
    }

    private static File file(ServedPodcast show, int i) {
        // This is the name the downloader saves an episode under: the uuid, "_ep", the episode
        // number, then ".mp3". For example, episode 2 of a show becomes its uuid followed by
        // "_ep2.mp3".
        return new File(DownloaderService.getFilePath(show.uuid(i) + "_ep" + i + ".mp3"));
    }

    private int status(String uuid) {
        // Reads the store's retryCount for the uuid, which the tests compare with 193, 196 and 200
        // as the download's state. A uuid with no store record throws a NullPointerException here.
        return DownloadStore.getInstance(app).getByUuid(uuid).retryCount;
    }

    /**
     * Sorting covers both the date and the show groupings, and ascending and descending order,
     * while the failed section always stays at the top.
     */
    @Test
    public void theListPutsFailedDownloadsFirstAndGroupsTheRestByDateOrShow() throws Exception {
        // Wi-Fi is set so the queued downloads run; without it they would wait, as a later test
        // shows.
        onWifi(app, "home");
        ServedPodcast beta = serve("Beta Show", 1, 2000);
        ServedPodcast alpha = serve("Alpha Show", 2, 2000);
        // Removing the second episode's media makes its download fail, which gives the failed
        // section a row.
        alpha.media.remove("/ep2.mp3");
        download(beta.uuid(1), alpha.uuid(1), alpha.uuid(2));

        DownloadListFragment fragment = openDownloads(main);

        String failed = app.getString(R.string.state_failed_fetching_url);
        List<String> byDate = rows();
        // There are five rows by date: the failed header, Episode 2 with its failure status, one
        // date header, then the two Episode 1 rows, which finished on the same day.
        assertEquals(5, byDate.size());
        assertEquals("[Failed downloads]", byDate.get(0));
        assertTrue(byDate.get(1), byDate.get(1).startsWith("Episode 2 "));
        assertTrue(byDate.get(1), byDate.get(1).contains(failed));
        // The date header is built from the stored row's own date text, so the check does not
        // depend on the day the test runs.
        assertEquals("[" + row(beta.uuid(1)).getDateText() + "]", byDate.get(2));

        menu(R.id.action_sort_by_show);
        waitForRows("the list by show", rows -> rows.contains("[Beta Show]"));
        List<String> byShow = rows();
        // Index 1 is still the failed Episode 2, so the show headers begin at index 2.
        assertEquals("[Failed downloads]", byShow.get(0));
        // shows sort descending by default
        assertEquals("[Beta Show]", byShow.get(2));
        assertEquals("Episode 1", byShow.get(3));
        assertEquals("[Alpha Show]", byShow.get(4));
        assertEquals("Episode 1", byShow.get(5));

        menu(R.id.action_sort_asc);
        // In ascending order Alpha Show's header moves to index 2, right after the failed section.
        waitForRows("the list ascending", rows -> rows.indexOf("[Alpha Show]") == 2);
    }

    /**
     * Covers pausing a transfer in progress and resuming it with a ranged request.
     */
    @Test
    public void aRunningDownloadShowsItsNotificationPausesAndResumesWhereItStopped() throws Exception {
        onWifi(app, "home");
        ServedPodcast show = serve("Served Show", 1, 40000);
        String uuid = show.uuid(1);
        // The served transfer of ep1 is held after 10000 of its 40000 bytes until release is
        // counted down, as the later length check shows, so the download is still running when it
        // is paused.
        show.holdAt.put("/ep1.mp3", 10000);
        DownloadManager.INSTANCE.addDownloads(uuid);
        // Unlike runDownloader, this keeps the service controller, so the test can watch the
        // service stop itself and destroy it afterwards.
        ServiceController<MsaDownloaderService> downloader = ServedPodcast.startDownloader(downloaderStart(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait requires the big text to name the episode, so the first notification read below
        // is the progress one.
        waitFor("the progress notification", () -> !shadowOf(nm).getAllNotifications().isEmpty()
                && shadowOf(shadowOf(nm).getAllNotifications().get(0)).getBigText().toString().contains("Episode 1"));
        Notification progress = shadowOf(nm).getAllNotifications().get(0);

        // tapping the notification opens the Downloads screen
        Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
        // The activity is built from the content intent saved in the notification, as the system
        // would start it.
        main = Robolectric.buildActivity(SydeVexActivity.class, tap).setup().get();
        waitFor("the download list", () -> list(main) != null && list(main).getAdapter() != null
                && list(main).getAdapter().getCount() > 0);
        DownloadListFragment fragment = (DownloadListFragment) ((SydeVexActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.view_area);

        longPress("Episode 1", "Pause download");
        // 193 is the store value this test expects once the pause is recorded.
        waitFor("the pause", () -> status(uuid) == 193);
        Thread.sleep(600); // the transfer looks for a pause at most every 500 ms
        // The held transfer is let go only after the pause is seen, so the downloader stops at the
        // pause instead of finishing the file.
        show.release.countDown();
        waitFor("the downloader to stop", () -> shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();
        assertEquals(193, status(uuid));
        long kept = file(show, 1).length();
        // The partial file is kept on disk: at least the 10000 held bytes and fewer than the full
        // 40000.
        assertTrue(kept >= 10000 && kept < 40000);
        waitForRows("the paused label", rows -> rows.contains("Episode 1 " + app.getString(R.string.state_paused_by_request)));

        menu(R.id.action_resume_all_downloads);
        // Resume all must leave a resume request as the next service start; that intent is then
        // run to completion.
        Intent resume = downloaderStart(app);
        assertEquals("msa_downloader_request_resume", resume.getAction());
        runDownloader(resume);
        assertEquals(200, status(uuid));
        // After resuming, the file must match the served media byte for byte.
        assertArrayEquals(show.media.get("/ep1.mp3"), Files.readAllBytes(file(show, 1).toPath()));
        // what was on disk is kept: only the rest is asked for
        assertEquals("[/ep1.mp3 -, /ep1.mp3 bytes=" + kept + "-]", show.requests.toString());
        waitForRows("the finished row", rows -> rows.contains("Episode 1"));
    }

    @Test
    public void aWaitingDownloadPausedWhileTheDownloaderIsStoppedStaysPausedUntilResumed() throws Exception {
        // No onWifi call here, so the download is queued on the default network.
        ServedPodcast show = serve("Served Show", 1, 2000);
        String uuid = show.uuid(1);
        download(uuid); // the default mobile network makes it wait for Wi-Fi
        // 196 is the state the store holds while the download waits for Wi-Fi.
        assertEquals(196, status(uuid));
        openDownloads(main);

        longPress("Episode 1", "Pause download");
        runDownloader(downloaderStart(app));
        // The pause made in the sheet while no downloader ran is applied once the downloader next
        // runs.
        assertEquals(193, status(uuid));

        onWifi(app, "home");
        runDownloader(new Intent(app, MsaDownloaderService.class)); // the next app start
        assertEquals(193, status(uuid));
        // With Wi-Fi on, the plain start intent still leaves the paused download alone: its value
        // stays 193 and the server sees no request.
        assertTrue(show.requests.isEmpty());

        // Only resuming from the sheet lets the download finish on the next run.
        longPress("Episode 1", "Resume download");
        runDownloader(downloaderStart(app));
        assertEquals(200, status(uuid));
        assertTrue(file(show, 1).exists());
    }

    @Test
    public void deletingARowRemovesTheFileAndOptionallyThePlaylistEntryAndRedownloadFetchesItAgain() throws Exception {
        onWifi(app, "home");
        ServedPodcast show = serve("Served Show", 2, 2000);
        download(show.uuid(1), show.uuid(2));
        // Downloading put the episode on the playlist, which the delete dialog's option below then
        // removes.
        assertTrue(DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(1)));
        openDownloads(main);

        swipeAction("Episode 1", app.getString(R.string.delete));
        // The delete confirmation is the latest dialog; checking radio_delete_in_playlist asks for
        // the playlist entry to go as well as the file.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) ask.findViewById(R.id.radio_delete_in_playlist)).setChecked(true);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row leaves the list at once, but the file goes only when the downloader runs the
        // delete request it leaves as the next service start.
        waitForRows("the row to go", rows -> !rows.contains("Episode 1"));
        Intent delete = downloaderStart(app);
        assertEquals("msa_downloader_request_delete", delete.getAction());
        runDownloader(delete);
        assertEquals(null, DownloadStore.getInstance(app).getByUuid(show.uuid(1)));
        // The file is polled for because it may disappear after runDownloader returns.
        waitFor("the file to go", () -> !file(show, 1).exists());
        assertEquals(null, row(show.uuid(1)));
        assertFalse(DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(1)));
        // The other episode's file is left untouched.
        assertTrue(file(show, 2).exists());

        // The request count before the redownload; exactly one more request must reach the server.
        int requests = show.requests.size();
        longPress("Episode 2", "Download again");
        // The sheet action only starts a redownload request; the test waits until that is the next
        // started service, then runs it.
        waitFor("the redownload request", () -> {
            Intent start = shadowOf(app).peekNextStartedService();
            return start != null && "msa_downloader_request_redownload".equals(start.getAction());
        });
        runDownloader(downloaderStart(app));
        assertEquals(requests + 1, show.requests.size());
        assertEquals(200, status(show.uuid(2)));
        assertArrayEquals(show.media.get("/ep2.mp3"), Files.readAllBytes(file(show, 2).toPath()));
    }

    @Test
    public void selectedDownloadsAreExportedToAChosenFolderUnderTheirTitles() throws Exception {
        onWifi(app, "home");
        ServedPodcast show = serve("Served Show", 2, 2000);
        download(show.uuid(1), show.uuid(2));
        DownloadListFragment fragment = openDownloads(main);
        // The Backup folder is made under the public Podcasts directory; mkdirs returning true
        // also shows it did not exist before.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), "Backup");
        assertTrue(target.mkdirs());

        menu(R.id.action_edit_mode_download);
        ListView list = list(main);
        int pos = position("Episode 2");
        // In edit mode a tap selects, so only Episode 2 is chosen for export.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
        // the edit mode's overflow popup: "Copy to…"
        new EditModeMenuItemListener(new OverflowMenuClickListener(fragment, (android.widget.ImageButton) main.findViewById(
                R.id.button_download_list_action_bar_overflow))).onMenuItemClick(new RoboMenuItem(R.id.action_edit_mode_download_copy_to));
        idle();

        // the folder picker starts in the public Podcasts folder; open Backup and choose it
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) picker.findViewById(R.id.fileListView);
        // The index of the last entry whose texts include "Backup" is kept; clicking it opens that
        // folder, and button_set_dir chooses it.
        int backup = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (texts(folders.getAdapter().getView(i, null, folders)).contains("Backup")) {
                backup = i;
            }
        }
        folders.performItemClick(null, backup, backup);
        picker.findViewById(R.id.button_set_dir).performClick();
        // names lose characters that file systems refuse and spaces
        File copy = new File(target, "Served_Show/Episode_2.mp3");
        try {
            // Waits until the copy holds all 2000 served bytes. On timeout the message also lists
            // the folder's contents, the selection and the picker's texts.
            waitFor("the exported copy", () -> copy.length() == 2000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " " + java.util.Arrays.toString(target.list()) + " "
                    + DownloadListAdapter.getSelected() + " " + texts(picker.getWindow().getDecorView()));
        }
        assertArrayEquals(show.media.get("/ep2.mp3"), Files.readAllBytes(copy.toPath()));
        // Only the one selected episode is copied into the podcast's folder.
        assertEquals(1, new File(target, "Served_Show").list().length);
        // The chosen folder is remembered as lastExportPath.
        assertEquals(target.getAbsolutePath(), android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getString("lastExportPath", null));
    }

    @Test
    public void rowActionsShowTheEpisodeInfoAndAddItToAPlaylist() throws Exception {
        onWifi(app, "home");
        // autoaddtoplaylist is turned off and the preferences reloaded before downloading, so the
        // playlist stays empty and the later swipe action is what adds the entry.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoaddtoplaylist", false).commit();
        msa.apps.podcastplayer.settings.AppPreferences.loadPreferences(app);
        ServedPodcast show = serve("Served Show", 1, 2000);
        download(show.uuid(1));
        assertFalse(DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(1)));
        openDownloads(main);

        // The description action opens a dialog fragment tagged episodeInfoFragment whose texts
        // name both the episode and the show.
        swipeAction("Episode 1", app.getString(R.string.description));
        waitFor("the episode info", () -> ((SydeVexActivity) main).getSupportFragmentManager()
                .findFragmentByTag("episodeInfoFragment") != null);
        View info = ((android.support.v4.app.DialogFragment) ((SydeVexActivity) main).getSupportFragmentManager()
                .findFragmentByTag("episodeInfoFragment")).getDialog().getWindow().getDecorView();
        assertTrue(texts(info).toString(), texts(info).contains("Episode 1"));
        assertTrue(texts(info).toString(), texts(info).contains(show.title));

        swipeAction("Episode 1", app.getString(R.string.add_to_playlist));
        waitFor("the playlist entry", () -> DbManager.INSTANCE.playlistTable.containsUuid(show.uuid(1)));
        // the entry keeps the episode's date, which the playlist's date order sorts by
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath("prpdb.sqlite").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        // The playlist row is read straight from the database file, opened read-only, and must
        // hold the episode's getDateMillis value.
        android.database.Cursor c = db.rawQuery("SELECT pubDateInSecond FROM playlist WHERE uuid=?", new String[]{show.uuid(1)});
        assertTrue(c.moveToFirst());
        assertEquals(DbManager.INSTANCE.episodeTable.getEpisode(show.uuid(1)).getDateMillis(), c.getLong(0));
        c.close();
        db.close();
    }
}
