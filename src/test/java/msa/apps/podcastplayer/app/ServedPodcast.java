/*
 * Serves a podcast for tests from an in-process JDK HttpServer bound to a free loopback port. The
 * RSS feed is rebuilt on every request from the current episode count, and each episode's bytes
 * come from the media map that publish fills. The constructor starts the server, stores a
 * subscribed podcast whose address points at that feed, and asks the app to read the episodes from
 * it once. Tests steer single media answers through the failOnce, dropOnce and holdAt maps, which
 * handle empties entry by entry, and read every media request back from requests. Static helpers
 * drive Robolectric around it: dropping the app's singletons, idling the main looper, polling for
 * conditions, faking a Wi-Fi connection and catching or running the downloader service. close
 * releases any held answer and stops the server threads.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.media.EpisodeFilter;
import msa.apps.podcastplayer.media.EpisodeLoader;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;

/**
 * A podcast whose feed and media files a local HTTP server on 127.0.0.1 serves. It is added as the
 * user's own podcast is (UserPodcastInputActivity.addPodcast) and its episodes are read from the
 * feed as the episode list's pull-to-refresh does (EpisodeLoader, LOAD_WEB). Episode i is titled
 * "Episode i", is described "About episode i", is published i hours after the first and is served at /ep{i}.mp3.
 */
public class ServedPodcast implements AutoCloseable {
    /**
     * The nanoTime suffix keeps the key distinct between instances. The constructor sets it as the
     * podcast's feed URL, and subscribeFeed, loadEpisodes and uuid all address the podcast by it;
     * the HTTP address is passed to the app separately.
     */
    public final String key = "user_pod" + System.nanoTime();
    public final String title;
    /**
     * Path to served bytes. publish writes it on the caller's thread while handle reads it on
     * server threads, hence the concurrent map; a path absent here is answered with 404.
     */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    /** path -> status answered once instead of the file. */
    public final Map<String, Integer> failOnce = new ConcurrentHashMap<>();
    /** path -> bytes sent before the connection is dropped, once. */
    public final Map<String, Integer> dropOnce = new ConcurrentHashMap<>();
    /** path -> bytes sent before the answer waits for {@link #release}. */
    public final Map<String, Integer> holdAt = new ConcurrentHashMap<>();
    /**
     * A single count: once counted down, by a test or by close, every held answer and any later
     * hold sends its rest without waiting.
     */
    public final CountDownLatch release = new CountDownLatch(1);
    /** "path range" of each media request ("-" without a Range header). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    /**
     * A cached pool gives each exchange its own thread, so an answer waiting on release does not
     * block the feed or other files.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Ten days (10 × 86 400 000 ms) before construction. With one episode per hour, episode 3 is
     * dated three hours after this, and every date stays in the past for up to 240 episodes.
     */
    private final long firstPublished = System.currentTimeMillis() - 10 * 86400000L;
    /**
     * The length of every episode file, and also the enclosure length the feed announces.
     */
    private final int size;
    private int episodes;

    /**
     * Order matters: episodes are published before the server starts, the server is running before
     * url() and refresh need its port, and the database is initialised before the podcast is
     * inserted.
     */
    public ServedPodcast(Context context, String title, int episodes, int size) throws IOException {
        this.title = title;
        this.size = size;
        for (int i = 1; i <= episodes; i++) {
            publish();
        }
        // Port 0 lets the system pick a free port; url() reads the bound one back, so nothing may
        // call url before this line.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // Without an executor the server runs handlers on its own dispatcher thread, so one held
        // answer would stall every other request.
        server.setExecutor(executor);
        server.start();

        Podcast podcast = new Podcast("User defined", null, title, title, url("/feed.xml"), null, "A served show");
        podcast.setSubscribed(true);
        podcast.setFeedUrl(key);
        podcast.setType(FeedType.PODCAST);
        DbManager.INSTANCE.init(context);
        DbManager.INSTANCE.categoryTable.insertCategory(podcast);
        SubscriptionManager.Instance.subscribeFeed(key, false);
        // Done last because it needs both the running server and the stored podcast.
        refresh(context);
    }

    /** Adds the next episode to the feed. */
    public void publish() {
        // Counted up first, so the first episode is 1 and its path /ep1.mp3 matches the enclosure
        // feed() lists. The next feed served already contains the new episode, but the app only
        // sees it after refresh.
        episodes++;
        byte[] data = new byte[size];
        for (int j = 0; j < size; j++) {
            // A per-episode pattern wrapped into a byte. Episode 1 starts 31, 32, 33 and episode 2
            // starts 62, 63, so the files of different episodes differ from the first byte.
            data[j] = (byte) (episodes * 31 + j);
        }
        media.put("/ep" + episodes + ".mp3", data);
    }

    /** Reads the feed again, as pull-to-refresh in the episode list does. */
    public void refresh(Context context) {
        // LOAD_WEB fetches from the URL given here, which is this server's feed. Only the effect
        // on the database is wanted, so a returned cursor is closed at once, and null is allowed.
        Cursor c = EpisodeLoader.INSTANCE.loadEpisodes(key, FeedType.PODCAST, url("/feed.xml"), LoadMode.LOAD_WEB, false,
                EpisodeFilter.All, context, null);
        if (c != null) {
            c.close();
        }
    }

    /** Stores one setting as the settings screen would, then reloads what the app reads from the settings. */
    public static void setPreference(Context context, String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Types are tested in this order. Any other value is cast to String[] and stored as a
        // string set, so passing a Long, for example, throws ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putStringSet(key, new java.util.HashSet<>(java.util.Arrays.asList((String[]) value)));
        }
        // commit writes synchronously, so the reload that follows already sees the new value.
        editor.commit();
        msa.apps.podcastplayer.settings.AppPreferences.loadPreferences(context);
    }

    public static void idle() {
        // Runs everything queued on Robolectric's main looper up to now.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 s. The condition is tested before each sleep, so
        // one that already holds returns without waiting; it is tested once more after the loop so
        // the last idle counts.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Connects the device to the Wi-Fi network ssid. */
    public static void onWifi(Context context, String ssid) {
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        // Sets both the connectivity state (active network: connected Wi-Fi) and the Wi-Fi
        // connection info, since code may ask either service.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form Android reports for a UTF-8 network name.
        org.robolectric.Shadows.shadowOf(wifi).setSSID("\"" + ssid + "\"");
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
    }

    /** The next start of the downloader the app asks for (waited for); other service starts are passed over. */
    public static android.content.Intent downloaderStart(android.app.Application app) throws InterruptedException {
        // A one-element array because the lambda cannot assign a local variable.
        android.content.Intent[] found = new android.content.Intent[1];
        waitFor("the downloader to be started", () -> {
            // Each poll drains started services until a downloader start turns up or none are
            // left. Other intents pulled on the way are consumed, while those queued after the
            // found one stay for the next call.
            for (android.content.Intent intent; found[0] == null
                    && (intent = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent() != null
                        && MsaDownloaderService.class.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the downloader on the intent. */
    public static org.robolectric.android.controller.ServiceController<MsaDownloaderService> startDownloader(
            android.content.Intent intent) {
        // Creates the service and delivers one start with flags 0 and start id 1.
        return org.robolectric.Robolectric.buildService(MsaDownloaderService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the downloader on the intent until it stops itself, then destroys it as the system would. */
    public static void runDownloader(android.content.Intent intent) throws InterruptedException {
        org.robolectric.android.controller.ServiceController<MsaDownloaderService> controller = startDownloader(intent);
        // Waits for the service's own stopSelf. destroy then runs onDestroy as the system would,
        // and the final idle runs whatever that posted.
        waitFor("the downloader to stop", () -> org.robolectric.Shadows.shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        idle();
    }

    /** The visible texts under view, in layout order. */
    public static List<String> texts(android.view.View view) {
        List<String> out = new ArrayList<>();
        // A visible TextView with text is a leaf, and a visible group contributes its children
        // depth first. An invisible group hides its whole subtree, and empty texts are skipped.
        if (view instanceof android.widget.TextView && view.getVisibility() == android.view.View.VISIBLE
                && ((android.widget.TextView) view).getText().length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup && view.getVisibility() == android.view.View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A fresh install started from the launcher with its storage mounted (see {@link #openApp}). */
    public static android.app.Activity launch() throws Exception {
        freshInstall();
        return openApp();
    }

    /**
     * Starts the app from the launcher; the service starts the start-up asked for are passed over, so the
     * next ones are the test's.
     */
    public static android.app.Activity openApp() throws Exception {
        android.app.Activity main = com.sydevex.app.LaunchTest.launch();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Drains every service start queued during launch, so the next getNextStartedService or
        // downloaderStart sees only starts the test causes.
        while (org.robolectric.Shadows.shadowOf(app).getNextStartedService() != null) {
            // passed over
        }
        return main;
    }

    /**
     * The app keeps its databases, player state and event bus in process-wide singletons, which outlive a
     * Robolectric test; dropping them makes each test a fresh install. The external storage reports mounted.
     */
    public static void freshInstall() throws Exception {
        // Mounted is reported both as the global state and for the storage directory, since the
        // app may ask either way.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.getExternalStorageDirectory(),
                android.os.Environment.MEDIA_MOUNTED);
        // setStatic returns the previous value, so an open database is closed before its reference
        // is dropped.
        Object db = setStatic(DbManager.class, "database", null);
        if (db != null) {
            ((android.database.sqlite.SQLiteDatabase) db).close();
        }
        // Looked up by name rather than by class literal.
        setStatic(Class.forName("msa.apps.podcastplayer.database.DatabaseHelper"), "instance", null);
        setStatic(app.downloader.impl.DownloadStore.class, "instance", null);
        setStatic(msa.apps.podcastplayer.feed.PlayerPreferences.class, "instance", null);
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        setStatic(msa.apps.podcastplayer.settings.AppPreferences.class, "sortItems", null);
        // DownloadManager keeps its INSTANCE, so only that instance's directory field is cleared;
        // setStatic reaches static fields only.
        java.lang.reflect.Field directory = msa.apps.podcastplayer.database2.DownloadManager.class.getDeclaredField("directory");
        directory.setAccessible(true);
        directory.set(msa.apps.podcastplayer.database2.DownloadManager.INSTANCE, null);
    }

    /**
     * Reads and writes with a null receiver, so the field must be static. Returns the value it
     * replaced.
     */
    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    public String url(String path) {
        // Needs the server, so it cannot be used before the constructor has created it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The stored uuid of "Episode i". */
    public String uuid(int i) {
        // Scans at most 100 stored uuids of this podcast and compares titles exactly, so uuid(1)
        // does not match "Episode 10". With no match it fails the test by throwing.
        for (String uuid : DbManager.INSTANCE.episodeTable.getEpisodeUuids(key, EpisodeFilter.All, 100)) {
            if (("Episode " + i).equals(DbManager.INSTANCE.episodeTable.getEpisode(uuid).getTitle())) {
                return uuid;
            }
        }
        throw new AssertionError("no stored Episode " + i);
    }

    private String feed() {
        // Rebuilt on each request, so a publish shows up in the next fetch. The title is inserted
        // as given.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                .append(title).append("</title><link>http://example.invalid/</link><description>A served show</description>");
        // A new formatter per call, because SimpleDateFormat is not thread-safe and handlers run
        // concurrently. The US locale keeps day and month names in English.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US);
        for (int i = 1; i <= episodes; i++) {
            // An episode's guid ep{i}, date and enclosure URL are identical every time the feed is
            // built, so episode i looks the same on each refresh.
            sb.append("<item><title>Episode ").append(i).append("</title><description>About episode ").append(i)
                    .append("</description><pubDate>").append(f.format(new java.util.Date(firstPublished + i * 3600000L)))
                    .append("</pubDate><guid>ep").append(i).append("</guid><enclosure url=\"").append(url("/ep" + i + ".mp3"))
                    .append("\" length=\"").append(size).append("\" type=\"audio/mpeg\"/></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        // Only the path is matched; a query string is ignored.
        String path = ex.getRequestURI().getPath();
        try {
            // The feed has no fault injection and is not logged in requests.
            if (path.equals("/feed.xml")) {
                byte[] body = feed().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/rss+xml");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(path + " " + (range == null ? "-" : range));
            byte[] data = media.get(path);
            // Removed whether or not the file exists, so a failOnce entry for a missing path is
            // used up by a 404. A length of -1 sends no body.
            Integer fail = failOnce.remove(path);
            if (data == null || fail != null) {
                ex.sendResponseHeaders(data == null ? 404 : fail, -1);
                return;
            }
            // "bytes=400-" yields 400. A header not of the form bytes=N-... is left unchanged by
            // replaceAll, and parseInt then throws; the finally only closes the exchange.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // A fixed ETag, so a resumed request sees the same entity as the first.
            ex.getResponseHeaders().add("ETag", "\"v1\"");
            // A start of 0 counts as no range: "bytes=0-" gets 200 and the whole file, without
            // Content-Range.
            if (from > 0) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            // With size 1000 and "bytes=400-", this sends status 206, Content-Range bytes
            // 400-999/1000 and a length of 600.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
            OutputStream out = ex.getResponseBody();
            Integer drop = dropOnce.remove(path);
            Integer hold = holdAt.remove(path);
            // Both entries are removed before either is used, and a drop wins over a hold set for
            // the same path. With from 400 and drop 700, 300 of the 600 announced bytes are
            // written; a cut at or below from writes none.
            int cut = drop != null ? drop : hold != null ? hold : data.length;
            out.write(data, from, Math.max(0, cut - from));
            out.flush();
            if (drop != null) {
                return; // closing short of the announced length drops the connection
            }
            if (hold != null) {
                // Waits at most 20 s for release and sends the rest even on timeout.
                release.await(20, TimeUnit.SECONDS);
                out.write(data, cut, data.length - cut);
            }
        } catch (InterruptedException e) {
            // shutdownNow in close interrupts a held answer. The interrupt flag is restored, and
            // the rest of the body is not sent.
            Thread.currentThread().interrupt();
        } finally {
            // Every exchange is closed here, whether it was answered, failed, dropped or
            // interrupted.
            ex.close();
        }
    }

    @Override
    public void close() {
        // Counted down first so held handlers wake before the server stops. stop(0) does not wait
        // for open exchanges, and shutdownNow interrupts the workers.
        release.countDown();
        server.stop(0);
        executor.shutdownNow();
    }
}
