/*
 * Robolectric tests that serve podcast feeds and files from a local HTTP server and drive the
 * launched app through opening, refreshing, periodic checks, marking played, export, backup and
 * restore, plus one migration and the feed parser. Each test's @Before mounts storage, resets the
 * install and static catalogue state, starts the server over the shared files and requests maps,
 * and launches the main activity. Helpers write a generated RSS feed into files and point the
 * catalogue row pod_3001 at it. Tests then read the database, the requests counter and the visible
 * rows to check the outcome.
 */
package msa.apps.podcastplayer.app;

import static msa.apps.podcastplayer.app.CatalogueTest.anyContains;
import static msa.apps.podcastplayer.app.CatalogueTest.db;
import static msa.apps.podcastplayer.app.CatalogueTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.sydevex.app.LaunchTest;
import com.sydevex.app.R;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import msa.apps.podcastplayer.database.DbManager;

/** A podcast's feed read from a local server and what the app does with its episodes. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps a request path to the bytes the server returns; tests replace entries mid-test to
     * change what the next fetch sees.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Counts requests per path; it is concurrent because server threads write it while the test
     * thread reads and clears it.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private HttpServer server;
    private Activity main;

    @Before
    public void startApp() throws Exception {
        // External storage must read as mounted so export and backup files can be written under
        // getExternalStorageDirectory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ServedPodcast.freshInstall();
        // These static fields outlive a single test, so the genre selection and search flag are
        // reset before the activity is launched.
        PodcastCategoryFragment.selectedGenre = PodcastCategoryFragment.mySubscriptionsGenre;
        PodcastCategoryFragment.searchActive = false;
        // The server must be running before launch, since the app may fetch as soon as it starts.
        server = CatalogueTest.serve(files, requests);
        main = LaunchTest.launch();
    }

    @After
    public void stopServer() {
        // Stops at once with no grace delay, so the next test can start its own server.
        server.stop(0);
    }

    /** An RSS 2.0 feed with iTunes tags; each item is {title, pubDate, duration, enclosure path or null}. */
    static String feed(String title, String image, String[]... items) {
        // Only title and image are spliced in; they are not escaped, so callers pass plain text
        // without markup characters.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>")
                .append(title).append("</title><description>About ").append(title).append("</description>")
                .append("<itunes:author>The Host</itunes:author><itunes:image href=\"").append(image).append("\"/>");
        for (String[] item : items) {
            sb.append("<item><title>").append(item[0]).append("</title><description>Notes of ").append(item[0])
                    .append("</description><pubDate>").append(item[1]).append("</pubDate><itunes:duration>").append(item[2])
                    .append("</itunes:duration>");
            // A null fourth element leaves the item with no enclosure at all.
            if (item[3] != null) sb.append("<enclosure url=\"").append(item[3]).append("\" type=\"audio/mpeg\" length=\"10\"/>");
            sb.append("</item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    /** Points the catalogue's "Science Hour" at the served feed. */
    void serveScienceHour(String... titles) throws Exception {
        // Item i gets day of month i+1 with a leading zero, so items have ascending pubDates one
        // day apart, a 1800 second duration and enclosure /ep<i>.mp3, which becomes the stored
        // guid.
        String[][] items = new String[titles.length][];
        for (int i = 0; i < titles.length; i++) {
            items[i] = new String[] {titles[i], "Mon, 0" + (i + 1) + " Jun 2026 10:00:00 +0000", "1800",
                    CatalogueTest.url(server, "/ep" + i + ".mp3")};
        }
        files.put("/feed.xml", feed("Science Hour", CatalogueTest.url(server, "/art.png"), items).getBytes(StandardCharsets.UTF_8));
        // Rewrites the catalogue row so that subscribing or opening it fetches from the local
        // server rather than its stored URL.
        db().execSQL("UPDATE category SET xmlUrl=? WHERE poduuid='pod_3001'", new Object[] {CatalogueTest.url(server, "/feed.xml")});
    }

    /**
     * Returns the first column of the first row as an int, or -1 if the query yields no rows;
     * tests use it for counts and also to read one stored value.
     */
    static int count(String sql) throws Exception {
        Cursor c = db().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** Subscribes "Science Hour" as its bookmark in the catalogue does. */
    void subscribeScienceHour() throws Exception {
        CatalogueTest.pickGenre(main, "Science");
        CatalogueTest.clickInRow(main, R.id.categoryList, "Science Hour", R.id.imageView_bookmark);
        // The bookmark click saves asynchronously, so this waits until the database marks pod_3001
        // as favourite before switching to My Subscriptions.
        ServedPodcast.waitFor("the subscription", () -> DbManager.INSTANCE.podTable.isFavorite("pod_3001"));
        CatalogueTest.pickGenre(main, main.getString(R.string.my_subscriptions));
    }

    /**
     * Opening a catalogue entry fetches the feed exactly once, lists both episodes and stores them
     * ordered by pubDateInSecond.
     */
    @Test
    public void openPodcastLoadsItsEpisodes() throws Exception {
        serveScienceHour("Cells", "Stars");
        CatalogueTest.pickGenre(main, "Science");
        CatalogueTest.clickInRow(main, R.id.categoryList, "Science Hour", 0);
        // The list holds a header row plus one row per episode, so two served titles give three
        // rows.
        ServedPodcast.waitFor("the episodes", () -> CatalogueTest.count(main, R.id.list_podcast) == 3); // header + 2
        List<String> rows = rows(main, R.id.list_podcast);
        assertTrue(rows.toString(), anyContains(rows, "Cells") && anyContains(rows, "Stars"));
        assertEquals(Integer.valueOf(1), requests.get("/feed.xml"));
        Cursor c = db().rawQuery("SELECT title, guid, duration FROM episode WHERE poduuid='pod_3001' ORDER BY pubDateInSecond", null);
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Cells", c.getString(0));
            // The enclosure URL is what ends up in the guid column, so it identifies the episode.
            assertEquals(CatalogueTest.url(server, "/ep0.mp3"), c.getString(1));
        } finally {
            c.close();
        }
    }

    /**
     * A menu refresh after the feed grows from one to three items adds only the two new ones and
     * the single subscription row shows three unplayed.
     */
    @Test
    public void refreshAllFetchesNewEpisodes() throws Exception {
        serveScienceHour("Cells");
        subscribeScienceHour();
        // The first refresh establishes the one-episode baseline the second refresh is measured
        // against.
        refreshFromMenu();
        assertEquals(1, count("SELECT count(*) FROM episode WHERE poduuid='pod_3001'"));
        serveScienceHour("Cells", "Stars", "Waves");
        refreshFromMenu();
        // Two requests in total: one per menu refresh, so subscribing itself did not fetch here.
        assertEquals(Integer.valueOf(2), requests.get("/feed.xml"));
        assertEquals(3, count("SELECT count(*) FROM episode WHERE poduuid='pod_3001'")); // Cells is not stored twice
        List<String> rows = rows(main, R.id.categoryList);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Science Hour") && rows.get(0).contains(" 3 ")); // unplayed
    }

    /**
     * Checks the pull-down refresh and that a start-up fetches only when the last sync is old
     * enough.
     */
    @Test
    public void refreshFromTheSwipeAndOnceADayOnStart() throws Exception {
        serveScienceHour("Cells");
        subscribeScienceHour();
        android.view.View swipe = main.findViewById(R.id.ptr_layout);
        // The listener is a private field, so reflection reads it and calls onRefresh directly
        // instead of simulating a touch gesture.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // what the pull-down gesture ends in
        ServedPodcast.waitFor("the swipe's refresh", () -> requests.containsKey("/feed.xml")
                && !msa.apps.podcastplayer.model.SubscriptionManager.Instance.isRefreshing());
        assertEquals(1, count("SELECT count(*) FROM episode WHERE poduuid='pod_3001'"));

        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // Two runs: a last sync one day (86400000 ms) ago and one just now.
        for (long lastSync : new long[] {System.currentTimeMillis() - 86400000L, System.currentTimeMillis()}) {
            // Cleared each run so the check below sees only the fetches of this start.
            requests.clear();
            prefs.edit().putLong("sync_time_long", lastSync).commit();
            // Resets the static refreshing flag the earlier refresh may have left, as a fresh
            // process would find it.
            RefreshingProgressFragment.setRefreshing(false); // a new process
            Activity started = org.robolectric.Robolectric.buildActivity(com.sydevex.app.SydeVexActivity.class).setup().get();
            // Gives the start-up 40 rounds of 50 ms, two seconds in all, to begin a refresh before
            // the wait below checks that none is running.
            for (int i = 0; i < 40; i++) { Thread.sleep(50); ServedPodcast.idle(); }
            ServedPodcast.waitFor("the start's refresh", () -> !msa.apps.podcastplayer.model.SubscriptionManager.Instance.isRefreshing());
            // Expects one request when the last sync is more than an hour (3600000 ms) old and
            // none otherwise; the day-old run gives 1, the current run gives null.
            assertEquals("last sync " + lastSync, lastSync < System.currentTimeMillis() - 3600000L ? Integer.valueOf(1) : null,
                    requests.get("/feed.xml"));
            started.finish();
        }
    }

    void refreshFromMenu() throws Exception {
        // The count before the click lets the wait tell a new fetch from earlier ones; a missing
        // key counts as 0.
        int before = requests.getOrDefault("/feed.xml", 0);
        CatalogueTest.clickMenu(main, R.id.action_refresh);
        ServedPodcast.waitFor("the refresh", () -> requests.getOrDefault("/feed.xml", 0) > before
                && !msa.apps.podcastplayer.model.SubscriptionManager.Instance.isRefreshing());
    }

    /**
     * The alarm path: the scheduled alarm starts FetchAlarmService, which starts FetchFeedService,
     * which fetches the feed and posts a new-episode notification.
     */
    @Test
    public void periodicCheckNotifiesNewEpisodes() throws Exception {
        serveScienceHour("Cells", "Stars");
        subscribeScienceHour();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notifyWhenNewEpisodeAvaialble", true).commit(); // Settings: "Notify about new episodes"
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        // The next scheduled alarm's pending intent is unwrapped to get the intent it would
        // deliver.
        android.content.Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(msa.apps.podcastplayer.app.service.FetchAlarmService.class.getName(), alarm.getComponent().getClassName());
        // Drains services started during launch, so the next started service seen is the one the
        // alarm service starts.
        while (shadowOf(app).getNextStartedService() != null) { } // the start-up's own service starts
        org.robolectric.Robolectric.buildService(msa.apps.podcastplayer.app.service.FetchAlarmService.class, alarm).create().startCommand(0, 1);
        // The alarm service starts the feed service asynchronously, so the test waits for it to
        // appear before taking it.
        ServedPodcast.waitFor("the feed service start", () -> shadowOf(app).peekNextStartedService() != null);
        android.content.Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(msa.apps.podcastplayer.app.service.FetchFeedService.class.getName(), fetch.getComponent().getClassName());
        // The service counts a feed's checks and fetches it once its interval is due: a new
        // subscription is counted on the first alarm and fetched on the next.
        runFeedCheck(fetch, 2);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Two runs of the check, one feed request: the first run only counted the new
        // subscription.
        assertEquals(Integer.valueOf(1), requests.get("/feed.xml"));
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.new_episode_available), shadowOf(n).getContentTitle().toString());
        // The notification number equals the two new episodes.
        assertEquals(2, n.number);
        assertTrue(String.valueOf(shadowOf(n).getContentText()), String.valueOf(shadowOf(n).getContentText()).contains("Science Hour"));
        assertEquals(2, count("SELECT count(*) FROM episode WHERE poduuid='pod_3001'"));
    }

    /** Runs the periodic feed check times times, each until it stops itself. */
    static void runFeedCheck(android.content.Intent fetch, int times) throws InterruptedException {
        for (int run = 0; run < times; run++) {
            org.robolectric.android.controller.ServiceController<msa.apps.podcastplayer.app.service.FetchFeedService> service =
                    org.robolectric.Robolectric.buildService(msa.apps.podcastplayer.app.service.FetchFeedService.class, fetch).create().startCommand(0, 1);
            ServedPodcast.waitFor("the check", () -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    /**
     * With wifi-only updates set, checks on the mobile network fetch nothing; on wifi they fetch
     * and, with auto download on, queue every new episode.
     */
    @Test
    public void periodicCheckHonoursWifiOnlyAndHandsOnToAutoDownload() throws Exception {
        serveScienceHour("Cells", "Stars");
        subscribeScienceHour();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("feedUpdateWifiOnly", true).putBoolean("autoDownloadOnStart", true).commit();
        android.content.Intent fetch = new android.content.Intent(app, msa.apps.podcastplayer.app.service.FetchFeedService.class);
        runFeedCheck(fetch, 2); // on the mobile network
        // No request at all was made, so the wifi rule is applied before any network access.
        assertEquals(null, requests.get("/feed.xml"));
        assertEquals(0, count("SELECT count(*) FROM episode WHERE poduuid='pod_3001'"));
        // The new wifi state is seen by the next checks, which again need two runs because the
        // subscription is counted before it is due.
        ServedPodcast.onWifi(app, "home");
        runFeedCheck(fetch, 2);
        assertEquals(Integer.valueOf(1), requests.get("/feed.xml"));
        assertEquals(2, count("SELECT count(*) FROM episode WHERE poduuid='pod_3001'"));
        // Both stored episodes have a row in the download table, joined on the episode uuid.
        assertEquals(2, count("SELECT count(*) FROM download d JOIN episode e ON d.uuid=e.uuid WHERE e.poduuid='pod_3001'"));
    }

    @Test
    public void markAllEpisodesPlayed() throws Exception {
        serveScienceHour("Cells", "Stars");
        subscribeScienceHour();
        // Opens the subscribed podcast so its episode list and menu are shown; three rows are the
        // header and two episodes.
        CatalogueTest.clickInRow(main, R.id.categoryList, "Science Hour", 0);
        ServedPodcast.waitFor("the episodes", () -> CatalogueTest.count(main, R.id.list_podcast) == 3);
        CatalogueTest.clickMenu(main, R.id.action_mark_all_as_played);
        // The menu action asks for confirmation first, so nothing changes until the positive
        // button is clicked.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ServedPodcast.waitFor("all played", () -> {
            try {
                // Done when no episode of the podcast has an isPlayed value other than 100; the
                // lambda rethrows unchecked because the predicate cannot throw checked exceptions.
                return count("SELECT count(*) FROM episode WHERE poduuid='pod_3001' AND isPlayed<>100") == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Marking as played keeps both episodes stored.
        assertEquals(2, count("SELECT count(*) FROM episode WHERE poduuid='pod_3001'"));
    }

    /**
     * Decodes the whole file as UTF-8; used for the exported OPML.
     */
    static String read(java.io.File f) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The migrate screen's export writes an OPML file listing each subscription once with its
     * title and feed URL.
     */
    @Test
    public void exportSubscriptionsAsOpml() throws Exception {
        serveScienceHour("Cells");
        subscribeScienceHour();
        ServedPodcast own = new ServedPodcast(app, "Own Show", 1, 10); // added by its feed URL
        own.close();
        main.findViewById(R.id.menu_migrate).performClick();
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        // The started intent is replayed into a built MigrateActivity because Robolectric does not
        // launch the next activity itself.
        Activity migrate = org.robolectric.Robolectric.buildActivity(com.sydevex.app.MigrateActivity.class, next).setup().get();
        migrate.findViewById(R.id.button_export).performClick();
        java.io.File opml = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "public_radio_podcast_to_podcast_republic.opml");
        // The screen reports the written path when the export ends, so this text is the completion
        // signal.
        ServedPodcast.waitFor("the export", () -> ServedPodcast.texts(migrate.findViewById(R.id.textView_import)).toString().contains(opml.getPath()));
        String text = read(opml);
        assertTrue(text, text.startsWith("<?xml") && text.contains("<opml version=\"2.0\">"));
        assertTrue(text, text.contains("title=\"Science Hour\"") && text.contains("xmlUrl=\"" + CatalogueTest.url(server, "/feed.xml") + "\""));
        assertFalse(text, text.contains("Comedy Corner")); // not subscribed
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the exact
        // number of matches; one means the feed was not listed twice.
        assertEquals(text, 1, text.split("title=\"Own Show\"", -1).length - 1); // each subscription once
    }

    /**
     * Backs subscriptions up to a file, unsubscribes, rejects a file that is no backup, then
     * restores the real one.
     */
    @Test
    public void backUpAndRestoreSubscriptions() throws Exception {
        serveScienceHour("Cells");
        subscribeScienceHour();
        main.findViewById(R.id.menu_import_export).performClick();
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = org.robolectric.Robolectric.buildActivity(OPMLImportExportActivity.class, next).setup().get();
        java.io.File backup = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "public_radio_podcast_exports.prp");
        screen.findViewById(R.id.button_export).performClick();
        ServedPodcast.waitFor("the backup", () -> anyContains(ServedPodcast.texts(screen.getWindow().getDecorView()),
                screen.getString(R.string.export_completed)));
        assertTrue(backup.length() > 0);
        // Unsubscribing directly in the database gives the restore a visible effect to wait for.
        DbManager.INSTANCE.podTable.setFavorite("pod_3001", false);
        assertFalse(DbManager.INSTANCE.podTable.isFavorite("pod_3001"));
        screen.finish();
        java.io.File notes = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "notes.txt");
        // A plain text file in the same directory appears in the file list beside the backup.
        java.nio.file.Files.write(notes.toPath(), "no backup".getBytes());
        // Rebuilt from the same intent so the file list is read again and includes the new file.
        Activity again = org.robolectric.Robolectric.buildActivity(OPMLImportExportActivity.class, next).setup().get();
        // a file that is no backup restores nothing and is not reported as done
        CatalogueTest.clickInRow(again, R.id.fileListView, notes.getName(), 0);
        again.findViewById(R.id.button_import).performClick();
        // The progress bar going away marks the end of the attempt, whether it succeeded or not.
        ServedPodcast.waitFor("the failed restore", () -> again.findViewById(R.id.smooth_progress_bar).getVisibility() == android.view.View.GONE);
        assertFalse(anyContains(ServedPodcast.texts(again.getWindow().getDecorView()), again.getString(R.string.import_completed)));
        assertFalse(DbManager.INSTANCE.podTable.isFavorite("pod_3001"));
        CatalogueTest.clickInRow(again, R.id.fileListView, backup.getName(), 0);
        again.findViewById(R.id.button_import).performClick();
        // Restoring the real backup sets pod_3001 as favourite again.
        ServedPodcast.waitFor("the restore", () -> DbManager.INSTANCE.podTable.isFavorite("pod_3001"));
    }

    /**
     * On start the app updates, once, the episode type of episodes that belong to a local-folder
     * podcast and leaves others alone.
     */
    @Test
    public void oneTimeVirtualEpisodeMigration() throws Exception {
        msa.apps.podcastplayer.model.Podcast folder = new msa.apps.podcastplayer.model.Podcast("User defined", null, "My Folder", "My Folder",
                "[@prp_pod]/sdcard/Music/talks", null, "Local files");
        folder.setSubscribed(true);
        folder.setFeedUrl("user_pod_folder");
        folder.setType(msa.apps.podcastplayer.model.FeedType.PODCAST);
        // A subscribed podcast whose feed URL is user_pod_folder stands for a local folder.
        DbManager.INSTANCE.categoryTable.insertCategory(folder);
        msa.apps.podcastplayer.model.SubscriptionManager.Instance.subscribeFeed("user_pod_folder", false);
        db().execSQL("INSERT INTO episode (title, guid, poduuid, uuid, episodeType) VALUES ('talk', '/sdcard/Music/talks/a.mp3', 'user_pod_folder', 'u1', 0)");
        // A normal podcast's episode with the same type serves as the one that must not change.
        db().execSQL("INSERT INTO episode (title, guid, poduuid, uuid, episodeType) VALUES ('talk', 'http://x.invalid/a.mp3', 'pod_3001', 'u2', 0)");
        // Clearing the flag makes the launch below run the check as though none had been done.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().remove("virtualPodEpisodeTypeChecked").commit();
        msa.apps.podcastplayer.settings.AppPreferences.setVirtualPodEpisodeTypeChecked(app, false); // as an update from an older version finds it
        org.robolectric.Robolectric.buildActivity(com.sydevex.app.SydeVexActivity.class).setup();
        // count reads the first column, here episodeType: the folder's episode goes from 0 to 2
        // and the other stays 0.
        assertEquals(2, count("SELECT episodeType FROM episode WHERE uuid='u1'"));
        assertEquals(0, count("SELECT episodeType FROM episode WHERE uuid='u2'"));
        assertTrue(msa.apps.podcastplayer.settings.AppPreferences.getVirtualPodEpisodeTypeChecked());
    }

    /**
     * Feeds the parser date, duration and image variants, an entity, and items it must drop, then
     * a cut-off document.
     */
    @Test
    public void parserRules() throws Exception {
        // Items cover a numeric zone, a named zone with a one-digit day, an ISO date, no enclosure
        // and a non-media enclosure type.
        String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
                + "<channel><title>Rules</title><description>Channel text</description><itunes:author>Ann</itunes:author>"
                + "<image><url>http://img.invalid/channel.png</url></image>"
                + "<item><title>Numeric zone</title><pubDate>Tue, 02 Jun 2026 10:00:00 +0000</pubDate><itunes:duration>1800</itunes:duration>"
                + "<itunes:image href=\"http://img.invalid/ep1.png\"/><itunes:summary>Sum one</itunes:summary><enclosure url=\"http://m.invalid/1.mp3\" type=\"audio/mpeg\"/></item>"
                + "<item><title>Named zone &amp; entity</title><pubDate>Wed, 3 Jun 2026 10:00:00 GMT</pubDate><itunes:duration>1:02:03</itunes:duration>"
                + "<enclosure url=\"http://m.invalid/2.mp4\" type=\"video/mp4\"/></item>"
                + "<item><title>ISO date</title><pubDate>2026-06-04T10:00:00Z</pubDate><enclosure url=\"http://m.invalid/3.mp3\" type=\"audio/mpeg\"/></item>"
                + "<item><title>No enclosure</title><pubDate>Fri, 05 Jun 2026 10:00:00 +0000</pubDate></item>"
                + "<item><title>A PDF</title><pubDate>Sat, 06 Jun 2026 10:00:00 +0000</pubDate><enclosure url=\"http://m.invalid/6.pdf\" type=\"application/pdf\"/></item>"
                + "</channel></rss>";
        files.put("/rules.xml", feed.getBytes(StandardCharsets.UTF_8));
        // Fetches and parses the served document in one call, returning a FeedParseResult for
        // pod_rules.
        msa.apps.podcastplayer.media.FeedParseResult r = msa.apps.podcastplayer.media.EpisodeLoader.INSTANCE.fetchFeedIfNeeded(
                CatalogueTest.url(server, "/rules.xml"), "pod_rules", msa.apps.podcastplayer.model.FeedType.PODCAST, app);
        // In this result getAcceptedDate returns the channel description, getImage the channel
        // author and getImagePath the channel image URL.
        assertEquals("Channel text", r.getAcceptedDate());
        assertEquals("Ann", r.getImage()); // the channel author
        assertEquals("http://img.invalid/channel.png", r.getImagePath());
        java.util.List<msa.apps.podcastplayer.feed.FeedEpisode> eps = r.getEpisodes();
        assertEquals(3, eps.size()); // the item without an enclosure and the PDF are dropped
        assertEquals("Numeric zone", eps.get(0).getTitle()); // oldest first
        // The first item's pubDate in epoch milliseconds; each later item adds 86400000 ms, one
        // day, whichever date form it uses.
        assertEquals(1780394400000L, eps.get(0).getDateMillis());
        // getAuthor returns the formatted duration: 1800 seconds becomes 30:00, and an hh:mm:ss
        // value is kept as given.
        assertEquals("30:00", eps.get(0).getAuthor());
        assertEquals("http://img.invalid/ep1.png", eps.get(0).getImage());
        assertEquals("Named zone & entity", eps.get(1).getTitle());
        assertEquals(1780394400000L + 86400000L, eps.get(1).getDateMillis());
        assertEquals("1:02:03", eps.get(1).getAuthor());
        // A video/mp4 enclosure is kept and its URL is returned by getFileName.
        assertEquals("http://m.invalid/2.mp4", eps.get(1).getFileName());
        assertEquals(1780394400000L + 2 * 86400000L, eps.get(2).getDateMillis());

        // A truncated document with no closing tags.
        files.put("/broken.xml", "<rss><channel><item><title>Cut".getBytes(StandardCharsets.UTF_8));
        msa.apps.podcastplayer.media.FeedParseResult broken = msa.apps.podcastplayer.media.EpisodeLoader.INSTANCE.fetchFeedIfNeeded(
                CatalogueTest.url(server, "/broken.xml"), "pod_broken", msa.apps.podcastplayer.model.FeedType.PODCAST, app);
        // Either outcome passes, a null result or one with no episodes, as long as the parse does
        // not throw.
        assertTrue(broken == null || broken.getEpisodes().isEmpty());
    }
}
