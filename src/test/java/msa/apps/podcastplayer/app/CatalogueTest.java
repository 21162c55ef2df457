package msa.apps.podcastplayer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.sydevex.app.LaunchTest;
import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import msa.apps.podcastplayer.database.DbManager;

/** The catalogue and the subscriptions, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The Robolectric application, used for default shared preferences, started services, the
     * package manager and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Closers added by server(); JUnit makes a new instance per test, so this list only holds the
     * current test's servers.
     */
    private final List<AutoCloseable> servers = new ArrayList<>();
    /**
     * Set by startApp and read by the instance helpers (rows, pickGenre, search, clickInRow,
     * titles).
     */
    private Activity main;

    @Before
    public void startApp() throws Exception {
        // The install reset has to come before launch, so the activity starts against the reset
        // state and not the previous test's data.
        ServedPodcast.freshInstall();
        for (Class<?> cache : new Class<?>[] {msa.apps.podcastplayer.util.cache.ExternalDiskCache.class,
                msa.apps.podcastplayer.util.cache.InternalDiskCache.class}) { // they keep the previous test's folders
            // getDeclaredField throws NoSuchFieldException if either class lacks a declared field
            // named instance, which would fail every test here in setup.
            java.lang.reflect.Field f = cache.getDeclaredField("instance");
            f.setAccessible(true);
            // A null receiver works only because instance is a static field; null is written over
            // the singleton left by an earlier test in this JVM.
            f.set(null, null);
        }
        // These fragment statics outlive any activity in the JVM, so they are reset here. Each
        // test then opens on My Subscriptions with no search active or pending.
        PodcastCategoryFragment.selectedGenre = PodcastCategoryFragment.mySubscriptionsGenre;
        PodcastCategoryFragment.searchActive = false;
        DiscoverFragment.searchPending = false;
        // Launched last, after every static reset, so the first screen reads the reset values.
        main = LaunchTest.launch();
    }

    @After
    public void stopServers() throws Exception {
        // Stops every server from server() even after a failed test; otherwise its port and thread
        // stay open into the next test.
        for (AutoCloseable s : servers) s.close();
    }

    /** The shown list with that id. */
    static ListView shownList(View root, int id) {
        // Matches only a list that is shown, meaning it and all its ancestors are visible and
        // attached. A hidden fragment's list with the same id is skipped. The search is depth
        // first in child order, returns the first match and returns null when none is found.
        if (root instanceof ListView && root.getId() == id && root.isShown()) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) root).getChildAt(i), id);
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Rows of the catalogue list on the current main activity.
     */
    List<String> rows() throws InterruptedException {
        return rows(main, R.id.categoryList);
    }

    /** The texts of each row of the shown list, after letting its loader finish. */
    static List<String> rows(Activity main, int listId) throws InterruptedException {
        // Twenty rounds of a 50 ms sleep followed by ServedPodcast.idle, so at least one second
        // passes before the list is read, giving background loaders time to deliver.
        for (int i = 0; i < 20; i++) { Thread.sleep(50); ServedPodcast.idle(); }
        ListView list = shownList(main.getWindow().getDecorView(), listId);
        List<String> out = new ArrayList<>();
        // A missing list yields an empty result, so "no list shown" and "empty list" look the same
        // to callers.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row each time. Its texts are joined
            // with "|", which titles() later splits on.
            out.add(String.join("|", ServedPodcast.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** The number of rows the shown list has now. */
    static int count(Activity main, int listId) {
        ServedPodcast.idle();
        ListView list = shownList(main.getWindow().getDecorView(), listId);
        // Returns -1 when there is no shown list or no adapter yet, so a wait on "== 2" cannot
        // pass early on an absent list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Reads DbManager's static database field through reflection so tests can run raw SQL on the
     * app's own database.
     */
    static android.database.sqlite.SQLiteDatabase db() throws Exception {
        java.lang.reflect.Field f = DbManager.class.getDeclaredField("database");
        f.setAccessible(true);
        return (android.database.sqlite.SQLiteDatabase) f.get(null);
    }

    /** A server on 127.0.0.1 answering each path with its bytes (404 otherwise); requests counts the answers. */
    static com.sun.net.httpserver.HttpServer serve(java.util.Map<String, byte[]> files, java.util.Map<String, Integer> requests)
            throws java.io.IOException {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means
        // the system default.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = files.get(path);
            // merge stores 1 on the first hit and adds 1 after that. Paths with no file (404) are
            // counted too, so an absent key means never requested at all.
            requests.merge(path, 1, Integer::sum);
            // A length of -1 tells the server there is no body. Otherwise the exact byte count is
            // declared before writing.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the client would wait for more
            // body.
            ex.close();
        });
        server.start();
        return server;
    }

    static String url(com.sun.net.httpserver.HttpServer server, String path) {
        // With an empty path this gives the bare base URL with no trailing slash, the form stored
        // in the update server preferences.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Substring match over the joined row texts, so a title also matches when it is only part of a
     * row.
     */
    static boolean anyContains(List<String> rows, String text) {
        for (String r : rows) if (r.contains(text)) return true;
        return false;
    }

    void pickGenre(String genre) throws InterruptedException {
        pickGenre(main, genre);
    }

    static void pickGenre(Activity main, String genre) throws InterruptedException {
        // The spinner's genres are filled by the same loader, so this waits for it before reading
        // the items.
        rows(main, R.id.categoryList); // lets the list's loader fill the genres
        View near = shownList(main.getWindow().getDecorView(), R.id.categoryList);
        while (near.findViewById(R.id.spinner_genre) == null) near = (View) near.getParent();
        Spinner spinner = (Spinner) near.findViewById(R.id.spinner_genre);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches on String.valueOf of each item, so an item's toString must equal the genre
            // name exactly. For example, My Subscriptions is found through the
            // R.string.my_subscriptions text.
            if (genre.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // setSelection alone does not deliver the selection listener, which is why idle
                // runs before returning.
                ServedPodcast.idle();
                return;
            }
        }
        // Builds the list of genres on offer only for the failure message.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        throw new AssertionError(genre + " not in the genre list " + items);
    }

    /** The item of the shown screen's toolbar menus. */
    static android.view.MenuItem menuItem(View root, int id) {
        // Depth first, this returns the first shown toolbar whose menu has the id, so when several
        // toolbars are shown the outermost or earliest one wins.
        if (root instanceof android.support.v7.widget.Toolbar && root.isShown()) {
            android.view.MenuItem item = ((android.support.v7.widget.Toolbar) root).getMenu().findItem(id);
            if (item != null) return item;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.view.MenuItem item = menuItem(((ViewGroup) root).getChildAt(i), id);
                if (item != null) return item;
            }
        }
        return null;
    }

    /** Clicks the item of the shown screen's toolbar menus, as a tap on it does. */
    static void clickMenu(Activity main, int id) {
        android.view.MenuItem item = menuItem(main.getWindow().getDecorView(), id);
        if (item == null) throw new AssertionError("no menu item " + main.getResources().getResourceEntryName(id));
        // The toolbar is found again from the item, because performIdentifierAction has to go
        // through the Menu that owns the item.
        View toolbar = toolbarOf(main.getWindow().getDecorView(), item);
        ((android.support.v7.widget.Toolbar) toolbar).getMenu().performIdentifierAction(id, 0);
        ServedPodcast.idle();
    }

    private static View toolbarOf(View root, android.view.MenuItem item) {
        if (root instanceof android.support.v7.widget.Toolbar && root.isShown()
                && ((android.support.v7.widget.Toolbar) root).getMenu().findItem(item.getItemId()) == item) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View t = toolbarOf(((ViewGroup) root).getChildAt(i), item);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the view viewId of the shown list's row that shows title. */
    void clickInRow(String title, int viewId) throws InterruptedException {
        clickInRow(main, R.id.categoryList, title, viewId);
    }

    /** Clicks the view viewId (0: the row itself) of the shown list's row that shows title. */
    static void clickInRow(Activity main, int listId, String title, int viewId) throws InterruptedException {
        // Waits for the loader first. The row is found by an exact element match in its text list,
        // not by substring as anyContains does.
        rows(main, listId);
        ListView list = shownList(main.getWindow().getDecorView(), listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // This is a freshly inflated row from getView, not the one on screen, so clicks reach
            // whatever listeners the adapter attached when building it.
            View row = list.getAdapter().getView(i, null, list);
            if (ServedPodcast.texts(row).contains(title)) {
                // A viewId of 0 goes through performItemClick with the position and the adapter's
                // id, which fires the list's OnItemClickListener. Any other id clicks that child
                // view.
                if (viewId == 0) list.performItemClick(row, i, list.getAdapter().getItemId(i));
                else row.findViewById(viewId).performClick();
                return;
            }
        }
        // Reached when no row lists the title; the error names the missing title.
        throw new AssertionError(title + " not listed");
    }

    void search(String text) throws InterruptedException {
        // Lets the current list load before the toolbar search item is looked up.
        rows();
        android.view.MenuItem item = menuItem(main.getWindow().getDecorView(), R.id.action_search_category);
        android.support.v4.view.MenuItemCompat.expandActionView(item);
        ((android.support.v7.widget.SearchView) android.support.v4.view.MenuItemCompat.getActionView(item)).setQuery(text, true);
        ServedPodcast.idle();
    }

    @Test
    public void firstRunSeedsTheCatalogue() throws Exception {
        // Reads the seeded category rows straight from the database, in insertion order by _id, so
        // row 0 is the first seeded entry.
        Cursor c = db().rawQuery("SELECT title, genres, type, user_defined FROM category ORDER BY _id", null);
        try {
            assertEquals(7, c.getCount());
            c.moveToFirst();
            assertEquals("Morning News Briefing", c.getString(0));
            assertEquals("News", c.getString(1));
        } finally {
            c.close();
        }
        assertTrue(rows().isEmpty()); // no subscriptions yet
    }

    @Test
    public void browseSubscriptionsAndCatalogueByGenre() throws Exception {
        pickGenre("News");
        List<String> news = rows();
        // Passing the rows as the message shows the actual texts when the count differs.
        assertEquals(news.toString(), 2, news.size());
        assertTrue(news.toString(), anyContains(news, "Morning News Briefing") && anyContains(news, "World Report"));
        pickGenre("Technology");
        List<String> tech = rows();
        assertEquals(1, tech.size());
        assertTrue(tech.get(0).contains("Tech Talk Weekly"));
        // Switching back to the subscriptions genre uses the resource string, because that is the
        // spinner item's text.
        pickGenre(main.getString(R.string.my_subscriptions));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void discoverPageListsPodcastsAndRadio() throws Exception {
        // Opens the Discover page from the main navigation; idle lets its fragment and toolbar
        // appear before the genre spinner is looked up.
        main.findViewById(R.id.menu_discover).performClick();
        ServedPodcast.idle();
        pickGenre("Comedy");
        List<String> rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.toString(), anyContains(rows, "Comedy Corner"));
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.actionToolbarTab);
        tabs.getChildAt(1).performClick(); // the Radio tab
        ServedPodcast.idle();
        pickGenre("Music");
        rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.toString(), anyContains(rows, "Example Jazz FM"));
        search("Radio"); // a search on the Radio tab finds stations of any genre
        rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.toString(), anyContains(rows, "Example News Radio"));
    }

    @Test
    public void radioDirectoryListsStations() throws Exception {
        // The radio directory's genre spinner and list use the same ids as the catalogue, so the
        // shared helpers work unchanged.
        main.findViewById(R.id.menu_radio).performClick();
        pickGenre("Music");
        List<String> rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("Example Jazz FM"));
    }

    @Test
    public void aLocaleWithOtherDigitsBrowsesTheSameGenre() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // The Persian locale formats numbers with different digits. The test expects News to give
        // the same two rows as under the default locale.
        java.util.Locale.setDefault(new java.util.Locale("fa"));
        try {
            pickGenre("News");
            assertEquals(2, rows().size());
        } finally {
            // Restored in finally so a failure here cannot leave the changed default locale for
            // later tests in the JVM.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void searchByTitleAndNotFoundChoices() throws Exception {
        // Hour matches a single seeded title; the search runs across the catalogue, not only
        // inside the current genre.
        search("Hour");
        List<String> rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("Science Hour"));
        // Gardening matches nothing, which shows the not-found panel in place of rows.
        search("Gardening");
        assertTrue(rows().isEmpty());
        View notFound = main.findViewById(R.id.layout_search_not_found);
        assertTrue(notFound.isShown());
        // The panel's first text starts with the query, followed by the fixed wording.
        assertTrue(ServedPodcast.texts(notFound).toString(), ServedPodcast.texts(notFound).get(0).startsWith("Gardening is not found"));
        notFound.findViewById(R.id.button_not_found_add).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity() != null); // the request e-mail
        notFound.findViewById(R.id.button_open_podcast_republic).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity() != null); // the other app or its store page
    }

    @Test
    public void subscribeAndUnsubscribe() throws Exception {
        pickGenre("Science");
        // The bookmark icon in a catalogue row subscribes; the subscription is written in the
        // background, hence the wait on the pod table.
        clickInRow("Science Hour", R.id.imageView_bookmark);
        ServedPodcast.waitFor("the subscription", () -> DbManager.INSTANCE.podTable.isFavorite("pod_3001"));
        pickGenre(main.getString(R.string.my_subscriptions));
        List<String> rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("Science Hour"));
        // Tapping the bookmark on a subscribed row asks for confirmation first, so nothing changes
        // until the dialog's positive button is clicked.
        clickInRow("Science Hour", R.id.imageView_bookmark);
        // The latest dialog shown is taken to be that confirmation and cast to AlertDialog.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ServedPodcast.waitFor("the unsubscription", () -> !DbManager.INSTANCE.podTable.isFavorite("pod_3001"));
        // After unsubscribing, My Subscriptions is empty again.
        assertTrue(rows().isEmpty());
    }

    /**
     * Concurrent maps because the server's handler runs on its own thread while the test thread
     * writes files and reads requests.
     */
    private final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, Integer> requests = new java.util.concurrent.ConcurrentHashMap<>();

    com.sun.net.httpserver.HttpServer server() throws java.io.IOException {
        // The stop closer is added before returning, so the server is stopped in stopServers even
        // if the test fails at once.
        com.sun.net.httpserver.HttpServer server = serve(files, requests);
        servers.add(() -> server.stop(0));
        return server;
    }

    /**
     * A minimal RSS 2.0 feed in the itunes namespace: the channel title, a description of "About "
     * plus the title, an author of "The Host", the artwork URL and one episode with an mp3
     * enclosure. Values are pasted in without escaping, so they must hold no XML markup
     * characters.
     */
    static String feed(String title, String image) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>"
                + title + "</title><description>About " + title + "</description><itunes:author>The Host</itunes:author><itunes:image href=\""
                + image + "\"/><item><title>One</title><enclosure url=\"http://m.invalid/1.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";
    }

    /**
     * Sets an EditText's text directly, as typing would end.
     */
    static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The current text of a TextView, EditText or Button.
     */
    static String field(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void updateCatalogueFromItsServer() throws Exception {
        com.sun.net.httpserver.HttpServer server = server();
        // The update index has two entries with lengths 100 and 2000 against a lastDBUpdateTime of
        // 1000. The assertions expect old.sql (100 ≤ 1000) never fetched, add_1.sql fetched once,
        // and the stored time raised to 2000, the newest entry applied.
        files.put("/db_update_1.xml", ("<updates><entry><title>old.sql</title><length>100</length><path>old</path></entry>"
                + "<entry><title>add_1.sql</title><length>2000</length><path>1 new show</path></entry></updates>").getBytes("UTF-8"));
        // One seeded podcast row for the Science genre; poduuid pod_3002 keeps it apart from the
        // seeded pod_3001.
        files.put("/add_1.sql", ("INSERT INTO category (title, genres, network, radio_freq, xmlUrl, image, description, type, country, city,"
                + " program_list, poduuid, user_defined) VALUES ('Garden Talk', 'Science', 'Example Studios', '', 'http://feeds.example/garden.xml',"
                + " NULL, 'Plants.', 0, 'US', '', NULL, 'pod_3002', 0);\n").getBytes("UTF-8"));
        // Both servers point at the local base URL. commit writes synchronously, so the values are
        // in place before the service reads them.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("dbUpdateServer", url(server, "")).putString("dbScriptServer", url(server, ""))
                .putLong("lastDBUpdateTime", 1000).commit();
        android.content.Intent start = null;
        // Drains every service the launch started and keeps the last DBUpdateService intent,
        // proving that start-up itself asks for the update.
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".DBUpdateService")) start = i;
        }
        assertTrue("the start-up starts the catalogue update", start != null);
        org.robolectric.android.controller.ServiceController<msa.apps.podcastplayer.app.service.DBUpdateService> service =
                org.robolectric.Robolectric.buildService(msa.apps.podcastplayer.app.service.DBUpdateService.class, start).create().startCommand(0, 1);
        // The service stops itself when the update finishes, which marks the end of the download
        // and the script run.
        ServedPodcast.waitFor("the update", () -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(null, requests.get("/old.sql")); // older than the last update
        assertEquals(Integer.valueOf(1), requests.get("/add_1.sql"));
        assertEquals(2000, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getLong("lastDBUpdateTime", 0));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // A successful update posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        pickGenre("Science");
        List<String> rows = rows();
        // The newly inserted show appears in the Science genre next to the seeded one.
        assertTrue(rows.toString(), anyContains(rows, "Garden Talk") && anyContains(rows, "Science Hour"));
    }

    @Test
    public void aCatalogueScriptThatFailsIsRolledBackWithNoNotice() throws Exception {
        com.sun.net.httpserver.HttpServer server = server();
        files.put("/db_update_1.xml", "<updates><entry><title>bad_1.sql</title><length>2000</length><path>1 new show</path></entry></updates>"
                .getBytes("UTF-8"));
        // The first statement is valid and the second names a table that does not exist. The
        // assertions expect the first insert undone too, so the script is applied all or nothing.
        files.put("/bad_1.sql", ("INSERT INTO category (title, genres, type, poduuid, user_defined) VALUES ('Garden Talk', 'Science', 0, 'pod_3002', 0);\n"
                + "INSERT INTO no_such_table VALUES (1);\n").getBytes("UTF-8"));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("dbUpdateServer", url(server, "")).putString("dbScriptServer", url(server, ""))
                .putLong("lastDBUpdateTime", 1000).commit();
        // Started with no intent, unlike the start-up path in the test above.
        runCatalogueUpdate();
        assertEquals(Integer.valueOf(1), requests.get("/bad_1.sql"));
        // The stored time stays at 1000, so the failed script is tried again on the next update.
        assertEquals(1000, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getLong("lastDBUpdateTime", 0));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(null, DbManager.INSTANCE.categoryTable.findByPoduuid("pod_3002"));
    }

    @Test
    public void addPodcastByFeedUrl() throws Exception {
        com.sun.net.httpserver.HttpServer server = server();
        files.put("/mine.xml", feed("My Own Show", "http://img.invalid/mine.png").getBytes("UTF-8"));
        // The menu item starts the add form through an intent, which is caught here and used to
        // build the form activity; setup runs it through create, start and resume.
        clickMenu(main, R.id.action_add_user_pod);
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        Activity form = org.robolectric.Robolectric.buildActivity(UserPodcastInputActivity.class, next).setup().get();
        type(form, R.id.editText_apod_xml_fetch, url(server, "/mine.xml"));
        form.findViewById(R.id.button_fetch_feed).performClick();
        // Fetching runs in the background and fills the form fields; the title being non-empty
        // marks the end of the fetch.
        ServedPodcast.waitFor("the feed's details", () -> field(form, R.id.editText_apod_title).length() > 0);
        assertEquals("My Own Show", field(form, R.id.editText_apod_title));
        assertEquals("The Host", field(form, R.id.editText_apod_network));
        assertEquals("http://img.invalid/mine.png", field(form, R.id.editText_apod_img));
        assertEquals("About My Own Show", field(form, R.id.editText_apod_desc));
        // The feed address field is filled with the URL the details were fetched from.
        assertEquals(url(server, "/mine.xml"), field(form, R.id.editText_apod_xml));
        form.findViewById(R.id.button_add_pod).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Hands the form's result to the main activity as onActivityResult would, after which My
        // Subscriptions lists the new show.
        shadowOf(main).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        List<String> rows = rows();
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("My Own Show"));

        // a feed link opened from another app
        files.put("/other.xml", feed("Linked Show", "http://img.invalid/l.png").getBytes("UTF-8"));
        android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(url(server, "/other.xml").replace("http:", "itpc:")));
        assertEquals(UserPodcastInputActivity.class.getName(),
                app.getPackageManager().resolveActivity(view.setPackage(app.getPackageName()), 0).activityInfo.name);
        Activity linked = org.robolectric.Robolectric.buildActivity(UserPodcastInputActivity.class, view).setup().get();
        ServedPodcast.waitFor("the linked feed's details", () -> field(linked, R.id.editText_apod_title).length() > 0);
        assertEquals("Linked Show", field(linked, R.id.editText_apod_title));
        // Plain text shared from another app, carrying the feed URL as its text, also opens the
        // form and fetches the feed.
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_TEXT, url(server, "/other.xml"));
        Activity shared = org.robolectric.Robolectric.buildActivity(UserPodcastInputActivity.class, send).setup().get();
        ServedPodcast.waitFor("the shared feed's details", () -> field(shared, R.id.editText_apod_title).length() > 0);
        assertEquals("Linked Show", field(shared, R.id.editText_apod_title));
    }

    @Test
    public void addRadioStation() throws Exception {
        main.findViewById(R.id.menu_radio).performClick();
        // Lets the radio directory load so its toolbar and menu are in place before the add item
        // is looked up.
        rows();
        clickMenu(main, R.id.action_add_user_radio);
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        Activity form = org.robolectric.Robolectric.buildActivity(UserRadioInputActivity.class, next).setup().get();
        type(form, R.id.editText_user_radio_name, "Harbour FM");
        type(form, R.id.editText_user_radio_stream_url, "http://127.0.0.1:9/harbour.mp3");
        type(form, R.id.editText_user_radio_freq, "99.1 FM");
        type(form, R.id.editText_user_radio_city, "Portsmouth");
        form.findViewById(R.id.button_add_pod).performClick();
        assertTrue(form.isFinishing());
        // Reads the new row straight from the database to check what the form stored.
        Cursor c = db().rawQuery("SELECT title, xmlUrl, radio_freq, type, user_defined, poduuid FROM category WHERE title='Harbour FM'", null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals("http://127.0.0.1:9/harbour.mp3", c.getString(1));
            assertEquals("99.1 FM", c.getString(2));
            // type 1 marks a radio station (seeded podcasts use 0), and user_defined 1 marks an
            // entry the user added.
            assertEquals(1, c.getInt(3));
            assertEquals(1, c.getInt(4));
            // Adding a station subscribes to it at once, under the poduuid stored in the row.
            assertTrue(DbManager.INSTANCE.podTable.isFavorite(c.getString(5)));
        } finally {
            c.close();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        List<String> rows = rows();
        assertTrue(rows.toString(), anyContains(rows, "Harbour FM"));
    }

    @Test
    public void podcastInfoPageSubscribes() throws Exception {
        com.sun.net.httpserver.HttpServer server = server();
        files.put("/comedy.xml", feed("Comedy Corner", "http://img.invalid/c.png").getBytes("UTF-8"));
        // Points the seeded pod_4001 entry's feed at the local server, with a bound parameter, so
        // opening it fetches the test feed.
        db().execSQL("UPDATE category SET xmlUrl=? WHERE poduuid='pod_4001'", new Object[] {url(server, "/comedy.xml")});
        pickGenre("Comedy");
        clickInRow("Comedy Corner", 0);
        ServedPodcast.waitFor("the episode list", () -> count(main, R.id.list_podcast) == 2); // header + 1
        // The RSS icon on the podcast's page starts the info activity, caught through the next
        // started intent.
        main.findViewById(R.id.image_rss).performClick();
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        Activity info = org.robolectric.Robolectric.buildActivity(PodcastInfoActivity.class, next).setup().get();
        assertEquals("Comedy Corner", field(info, R.id.textView_playlist_title));
        // The network comes from the catalogue row, while the summary comes from the fetched feed.
        assertEquals("Example Studios", field(info, R.id.textView_network));
        assertEquals("About Comedy Corner", field(info, R.id.podcast_item_summary)); // the feed's own description, read on opening
        assertEquals(info.getString(R.string.subscribe), field(info, R.id.btnSubscribe));
        // The button label flips to unsubscribe right away, but the database write follows in the
        // background, so it is waited for afterwards.
        info.findViewById(R.id.btnSubscribe).performClick();
        assertEquals(info.getString(R.string.unsubscribe), field(info, R.id.btnSubscribe));
        ServedPodcast.waitFor("the subscription", () -> DbManager.INSTANCE.podTable.isFavorite("pod_4001"));
    }

    @Test
    public void virtualPodcastFromAFolder() throws Exception {
        // A folder on the test's external storage holding two audio files before the podcast is
        // added.
        java.io.File talks = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Talks");
        talks.mkdirs();
        addTalk(talks, "first talk.mp3");
        addTalk(talks, "second talk.mp3");
        clickMenu(main, R.id.action_add_virtual_pod);
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        Activity form = org.robolectric.Robolectric.buildActivity(AddVirtualPodcastInputActivity.class, next).setup().get();
        type(form, R.id.editText_apod_title, "My Talks");
        // Opens the folder picker dialog, taken below as the latest dialog shown.
        form.findViewById(R.id.button_select_folder).performClick();
        ServedPodcast.idle();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView entries = (ListView) picker.findViewById(R.id.fileListView);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Clicks every entry whose texts include exactly Talks, passing a null view and the
            // position as the id.
            if (ServedPodcast.texts(entries.getAdapter().getView(i, null, entries)).contains("Talks")) entries.performItemClick(null, i, i);
        }
        ServedPodcast.idle();
        // Confirms the folder that is now selected in the picker.
        picker.findViewById(R.id.button_set_dir).performClick();
        ServedPodcast.idle();
        form.findViewById(R.id.button_add_pod).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Cursor c = db().rawQuery("SELECT xmlUrl, poduuid FROM category WHERE title='My Talks'", null);
        String key;
        try {
            assertTrue(c.moveToFirst());
            key = c.getString(1);
            // The stored feed address is the prefix as it stands followed by the folder's absolute
            // path; any trailing slash is removed before comparing.
            assertEquals("[@prp_pod]" + talks.getAbsolutePath(), c.getString(0).replaceAll("/$", ""));
            assertTrue(DbManager.INSTANCE.podTable.isFavorite(c.getString(1)));
        } finally {
            c.close();
        }
        shadowOf(main).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(anyContains(rows(), "My Talks"));
        // Refresh scans the folder, and a file added to it comes with the next Refresh
        refreshUntil(key, 2);
        // Added after the first refresh, so only the second refresh can bring the count to three.
        addTalk(talks, "third talk.mp3");
        refreshUntil(key, 3);
        clickInRow("My Talks", 0);
        ServedPodcast.waitFor("the folder's files as episodes", () -> count(main, R.id.list_podcast) == 4); // header + 3
        List<String> episodes = rows(main, R.id.list_podcast);
        assertTrue(episodes.toString(), anyContains(episodes, "first talk") && anyContains(episodes, "third talk"));
    }

    /** An audio file in the folder, with the length a device reads from it. */
    static void addTalk(java.io.File folder, String name) throws java.io.IOException {
        java.io.File file = new java.io.File(folder, name);
        // 64 zero bytes stand in for audio; the shadow retriever reports a duration of "60000" for
        // this path, which is 60 seconds in milliseconds.
        java.nio.file.Files.write(file.toPath(), new byte[64]);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
    }

    /** My subscriptions -> menu Refresh, until the podcast has that many episodes stored. */
    void refreshUntil(String key, int episodes) throws Exception {
        // Both parts of the condition must hold: the refresh has ended and the stored count
        // matches. The query caps at 100 episodes, so a larger count can never be reached.
        clickMenu(main, R.id.action_refresh);
        ServedPodcast.waitFor("the refresh", () -> !msa.apps.podcastplayer.model.SubscriptionManager.Instance.isRefreshing()
                && DbManager.INSTANCE.episodeTable.getEpisodeUuids(key, msa.apps.podcastplayer.media.EpisodeFilter.All, 100).size() == episodes);
    }

    @Test
    public void sortSubscriptions() throws Exception {
        // Subscribes three seeded podcasts directly; after a fresh install none are subscribed, so
        // each toggle turns a subscription on.
        for (String key : new String[] {"pod_2001", "pod_1002", "pod_3001"}) {
            msa.apps.podcastplayer.model.SubscriptionManager.Instance.toggleSubscription(main, key); // the catalogue's bookmark
        }
        clickMenu(main, R.id.action_sort_by_title);
        // Sort by title ascending gives alphabetical order: Science Hour, Tech Talk Weekly, World
        // Report.
        clickMenu(main, R.id.action_sort_asc);
        assertEquals("[Science Hour, Tech Talk Weekly, World Report]", titles().toString());
        clickMenu(main, R.id.action_sort_desc);
        assertEquals("[World Report, Tech Talk Weekly, Science Hour]", titles().toString());
        // Sets ascending again before manual sort, so the sorter starts from a known order.
        clickMenu(main, R.id.action_sort_asc);
        clickMenu(main, R.id.action_sort_sort_manually);
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        Activity sorter = org.robolectric.Robolectric.buildActivity(SortSubscriptionActivity.class, next).setup().get();
        ListView list = (ListView) sorter.findViewById(R.id.list_sort_subscription);
        // The sorter's list loads in the background; three rows mean all the subscriptions are
        // there.
        ServedPodcast.waitFor("the list to sort", () -> list.getAdapter().getCount() == 3);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 3; i++) expected.add(ServedPodcast.texts(list.getAdapter().getView(i, null, list)).get(0));
        // Moves the last title to the front to match moveItem(2, 0). For example, [A, B, C]
        // becomes [C, A, B].
        expected.add(0, expected.remove(2));
        ((com.mobeta.android.dslv.DragSortListView) list).moveItem(2, 0); // what dragging the last one to the top ends in
        // Going back ends the sorter with its result, which is then handed to the main activity.
        sorter.onBackPressed();
        shadowOf(main).receiveResult(next, shadowOf(sorter).getResultCode(), shadowOf(sorter).getResultIntent());
        assertEquals(expected, titles());
    }

    List<String> titles() throws InterruptedException {
        List<String> out = new ArrayList<>();
        // split takes a regex, so the bar is escaped. The first field of each row is taken as its
        // title.
        for (String row : rows()) out.add(row.split("\\|")[0]);
        return out;
    }

    @Test
    public void artworkIsFetchedCachedAndShown() throws Exception {
        com.sun.net.httpserver.HttpServer server = server();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 PNG; PNG is lossless, so the quality of 100 makes no difference to the bytes
        // served.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        files.put("/art.png", png.toByteArray());
        db().execSQL("UPDATE category SET image=? WHERE poduuid='pod_3001'", new Object[] {url(server, "/art.png")}); // the catalogue's artwork
        pickGenre("Science");
        clickInRow("Science Hour", R.id.imageView_bookmark);
        ServedPodcast.waitFor("the subscription", () -> DbManager.INSTANCE.podTable.isFavorite("pod_3001"));
        pickGenre(main.getString(R.string.my_subscriptions));
        rows();
        ListView list = shownList(main.getWindow().getDecorView(), R.id.categoryList);
        // A freshly built first row of My Subscriptions; its image view receives the artwork once
        // it loads.
        android.widget.ImageView logo = (android.widget.ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_pod_image);
        ServedPodcast.waitFor("the artwork", () -> logo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) logo.getDrawable()).getBitmap() != null);
        // Exactly one download so far.
        assertEquals(Integer.valueOf(1), requests.get("/art.png"));
        List<Long> cached = new ArrayList<>(); // the disk cache, external or internal as the storage permission allows
        // Both cache folders are checked, and listFiles returns null when a folder does not exist,
        // which counts as empty.
        for (java.io.File dir : new java.io.File[] {new java.io.File(app.getExternalCacheDir(), "images"), new java.io.File(app.getCacheDir(), "images")}) {
            for (java.io.File f : dir.listFiles() == null ? new java.io.File[0] : dir.listFiles()) cached.add(f.length());
        }
        // Some cached file must be byte for byte the same size as the served PNG.
        assertTrue(cached.toString(), cached.contains((long) png.size()));
        android.widget.ImageView again = (android.widget.ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_pod_image);
        // A second freshly built row must also get the artwork.
        ServedPodcast.waitFor("the artwork again", () -> again.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(Integer.valueOf(1), requests.get("/art.png")); // from the cache
    }

    /**
     * Runs one update pass with no intent and waits for the service to stop itself. destroy lets
     * the next call build a fresh service.
     */
    void runCatalogueUpdate() throws InterruptedException {
        org.robolectric.android.controller.ServiceController<msa.apps.podcastplayer.app.service.DBUpdateService> service =
                org.robolectric.Robolectric.buildService(msa.apps.podcastplayer.app.service.DBUpdateService.class).create().startCommand(0, 1);
        ServedPodcast.waitFor("the update check", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void catalogueUpdateRunsOnceADayAndOnlyOnline() throws Exception {
        com.sun.net.httpserver.HttpServer server = server();
        // An empty update index, so each run only checks and applies nothing; the request count
        // alone shows whether a check happened.
        files.put("/db_update_1.xml", "<updates></updates>".getBytes("UTF-8"));
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("dbUpdateServer", url(server, "")).putString("dbScriptServer", url(server, "")).commit();
        java.util.Calendar lastYear = java.util.Calendar.getInstance();
        lastYear.add(java.util.Calendar.YEAR, -1);
        // The last check time is set to the same date one year back.
        prefs.edit().putLong("lastDBUpdateCheckTime", lastYear.getTimeInMillis()).commit();
        runCatalogueUpdate(); // the same day a year ago is not today
        assertEquals(Integer.valueOf(1), requests.get("/db_update_1.xml"));
        runCatalogueUpdate(); // checked today already
        assertEquals(Integer.valueOf(1), requests.get("/db_update_1.xml"));
        // The check time is removed so that only connectivity decides the third run.
        prefs.edit().remove("lastDBUpdateCheckTime").commit();
        // A null active network makes the device look offline.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        runCatalogueUpdate(); // offline
        assertEquals(Integer.valueOf(1), requests.get("/db_update_1.xml"));
        // The default 0 comes back, showing the offline run neither fetched nor recorded a check
        // time.
        assertEquals(0, prefs.getLong("lastDBUpdateCheckTime", 0));
    }
}
