/*
 * Exercises radio stations end to end: a loopback HttpServer serves playlist bodies from the
 * served map, and Robolectric's ShadowMediaPlayer takes every source the player is given. Stations
 * are added through the share screen and opened as a row tap would. Assertions read the private
 * static mediaPlayer of PodcastPlayer through reflection to see which stream URL the engine got.
 * startApp resets storage, the station list's static search state and the network before each
 * test, and stop undoes the player, the search state and the server afterwards.
 */
package msa.apps.podcastplayer.app;

import static msa.apps.podcastplayer.app.ServedPodcast.idle;
import static msa.apps.podcastplayer.app.ServedPodcast.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydevex.app.LaunchTest;
import com.sydevex.app.R;
import com.sydevex.app.SydeVexActivity;

import android.text.format.DateFormat;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import msa.apps.podcastplayer.alarm.RadioAlarmHelper;
import msa.apps.podcastplayer.app.player.ExoMediaPlayer;
import msa.apps.podcastplayer.app.service.AlarmService;
import msa.apps.podcastplayer.app.service.BootCompleteBroadcastReceiver;
import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.event.PlayerContext;
import de.greenrobot.event.EventBus;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.model.SubscriptionManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Radio stations, their playlists and the wake-up alarm. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PodcastPlayer player = PodcastPlayer.getInstance();
    /**
     * Maps a request path to its body; it is concurrent because the server thread reads it while
     * the test thread adds entries.
     */
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private HttpServer server;
    /** The stream that fails once it plays. */
    private volatile DataSource failing;
    private FragmentActivity main;

    @Before
    public void startApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports a 600000 ms duration with no preparation delay, so streams play on;
        // only the failing source gets an error scheduled 100 ms in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
            if (source.equals(failing)) {
                info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        // Port 0 lets the system pick a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = served.get(ex.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // Unknown paths answer 404 with length -1, which sends no body; known paths answer 200
            // with the exact byte length.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        ServedPodcast.freshInstall();
        // the station list keeps its genre and search in static fields, which outlive a test
        RadioCategoryFragment.searching = false;
        RadioCategoryFragment.searchQuery = null;
        RadioCategoryFragment.selectedGenre = app.getString(R.string.my_subscriptions);
        // Wi-Fi is set up after launch, so each test starts online unless it changes the network
        // itself.
        main = (FragmentActivity) LaunchTest.launch();
        ServedPodcast.onWifi(app, "home");
    }

    @After
    public void stop() {
        player.stopInternal(true, true, false, StopReason.UNKNOW);
        RadioCategoryFragment.searching = false;
        RadioCategoryFragment.searchQuery = null;
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static MediaPlayer engine() throws Exception {
        Field f = PodcastPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        // The field is static, hence the null receiver; the helper fails if the field is absent or
        // holds another type.
        return (MediaPlayer) f.get(null);
    }

    /** Adds a station through the "add radio station" screen, as a link shared to the app does. */
    private Podcast addStation(String name, String streamUrl) {
        // Sharing a link with ACTION_SEND and the stream URL as EXTRA_TEXT prefills the station
        // address; only the name is typed before the add button.
        Activity input = Robolectric.buildActivity(UserRadioInputActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, streamUrl)).setup().get();
        ((EditText) input.findViewById(R.id.editText_user_radio_name)).setText(name);
        input.findViewById(R.id.button_add_pod).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertTrue(input.isFinishing());
        // The new station is looked up by its URL as a RADIO feed, so the helper fails if adding
        // stored nothing.
        Podcast station = DbManager.INSTANCE.categoryTable.findByUrl(streamUrl, FeedType.RADIO);
        assertNotNull(station);
        return station;
    }

    /** Opens the station's player screen as a tap on its row does (RadioItemClickListener). */
    private void openStation(Podcast station) {
        AppPreferences.setPodcastType(station);
        // The activity's private showView is called through reflection with the station's view
        // type and false, after setPodcastType has recorded which station to show.
        ReflectionHelpers.callInstanceMethod(AbstractPodcastPlayerActivity.class, main, "showView",
                ReflectionHelpers.ClassParameter.from(ViewType.class, station.getViewType()),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        idle();
    }

    private void waitForStream(String streamUrl) throws InterruptedException {
        waitFor(streamUrl, () -> {
            try {
                // Both conditions must hold together, and an exception from the reflective read
                // counts as not yet rather than failing the wait.
                return player.isPlaying() && DataSource.toDataSource(streamUrl).equals(shadowOf(engine()).getDataSource());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aStationPlaysTheFirstStreamOfItsM3uPlsOrAsxPlaylist() throws Exception {
        // The M3U body lists two streams, which the completion step below relies on; the PLS and
        // ASX bodies each carry one.
        served.put("/m.m3u", "#EXTM3U\n#EXTINF:-1,Live\n" + url("/m-live") + "\n" + url("/m-backup") + "\n");
        served.put("/p.pls", "[playlist]\nNumberOfEntries=1\nFile1=" + url("/p-live") + "\nTitle1=Live\n");
        served.put("/a.asx", "<asx version=\"3.0\"><entry><ref href=\"" + url("/a-live") + "\"/></entry></asx>");

        openStation(addStation("M3U FM", url("/m.m3u")));
        waitForStream(url("/m-live"));
        TextView title = (TextView) main.findViewById(R.id.live_stream_play_title);
        assertEquals("M3U FM", title.getText().toString());

        openStation(addStation("PLS FM", url("/p.pls")));
        waitForStream(url("/p-live"));
        openStation(addStation("ASX FM", url("/a.asx")));
        waitForStream(url("/a-live"));

        // a station that ends goes on with the playlist's next stream
        openStation(DbManager.INSTANCE.categoryTable.findByUrl(url("/m.m3u"), FeedType.RADIO));
        waitForStream(url("/m-live"));
        // Firing the completion listener acts as the live stream ending, so the player moves on to
        // the second M3U entry.
        shadowOf(engine()).invokeCompletionListener();
        waitForStream(url("/m-backup"));
    }

    /** Waits until the station list shows these titles, in this order. */
    private ListView stationList(String... titles) throws InterruptedException {
        waitFor(java.util.Arrays.toString(titles), () -> {
            ListView list = (ListView) main.findViewById(R.id.categoryList);
            // The row count must match exactly, while each row only has to contain its title, so
            // extra text such as a genre does not break the match.
            if (list == null || list.getCount() != titles.length) {
                return false;
            }
            for (int row = 0; row < titles.length; row++) {
                if (!ServedPodcast.texts(list.getAdapter().getView(row, null, list)).contains(titles[row])) {
                    return false;
                }
            }
            return true;
        });
        return (ListView) main.findViewById(R.id.categoryList);
    }

    @Test
    public void stationsAreListedSearchedOpenedAndUnbookmarked() throws Exception {
        served.put("/j.m3u", url("/j-live") + "\n");
        addStation("Jazz FM", url("/j.m3u"));
        // Rock FM's playlist is never served; the station is only listed, never played.
        addStation("Rock FM", url("/r.m3u"));

        main.findViewById(R.id.menu_radio).performClick();
        // "my subscriptions": the stations added
        stationList("Jazz FM", "Rock FM");

        RadioCategoryFragment stations = (RadioCategoryFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ViewType.VIEW_SOURCE_RADIO.toString());
        MenuItemCompat.expandActionView(stations.searchMenuItem);
        ((SearchView) MenuItemCompat.getActionView(stations.searchMenuItem)).setQuery("Jazz", true);
        // a search runs over the whole station directory
        ListView list = stationList("Example Jazz FM", "Jazz FM");

        // Index 1 is the added Jazz FM, whose playlist is served, so its single stream plays.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        idle();
        waitForStream(url("/j-live"));
        assertEquals("Jazz FM", ((TextView) main.findViewById(R.id.live_stream_play_title)).getText().toString());

        // the bookmark (subscription) is taken off from the station's menu
        RadioPlayerFragment radio = (RadioPlayerFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ViewType.VIEW_RADIO.toString());
        assertTrue(PlaybackJobsTest.menu(radio.getView(), R.id.player_actiontoolbar, R.id.action_bookmark));
        // Subscriptions are tracked by the station's feed URL, which is read back from the
        // database rather than rebuilt.
        String key = DbManager.INSTANCE.categoryTable.findByUrl(url("/j.m3u"), FeedType.RADIO).getFeedUrl();
        waitFor("the unsubscription", () -> !SubscriptionManager.Instance.isCached(key));
        // and bookmarked again: the station stays in the directory under its genre
        assertTrue(PlaybackJobsTest.menu(radio.getView(), R.id.player_actiontoolbar, R.id.action_bookmark));
        waitFor("the subscription again", () -> SubscriptionManager.Instance.isCached(key));
        main.findViewById(R.id.menu_radio).performClick();
        CatalogueTest.pickGenre(main, "User defined");
        assertTrue(CatalogueTest.anyContains(CatalogueTest.rows(main, R.id.categoryList), "Jazz FM"));
    }

    /** The alarm set for AlarmService, or null. */
    private static ShadowAlarmManager.ScheduledAlarm radioAlarm(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are told apart by the component of the intent saved in their pending
            // operation; the first one aimed at AlarmService is returned.
            if (AlarmService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void theWakeUpAlarmComesBackAfterARebootThenOpensTheRadioAndPlays() throws Exception {
        served.put("/w.m3u", url("/w-live") + "\n");
        Calendar seven = Calendar.getInstance();
        seven.set(Calendar.HOUR_OF_DAY, 7);
        seven.set(Calendar.MINUTE, 0);
        // The stored alarm time is 07:00 today; loadPreferences has to run afterwards because
        // AppPreferences reads preferences into memory.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("radioalarmtime", seven.getTimeInMillis()).commit();
        AppPreferences.loadPreferences(app);
        openStation(addStation("Wake FM", url("/w.m3u")));
        waitForStream(url("/w-live"));
        main.findViewById(R.id.imageView_live_stream_play).performClick();
        waitFor("the stop", () -> !player.isPlaying());

        TextView alarmText = (TextView) main.findViewById(R.id.radio_alarm_text);
        // The label starts with a space both when off and when showing the time, so the
        // comparisons include it.
        assertEquals(" OFF", alarmText.getText().toString());
        alarmText.performClick();
        assertEquals(" " + DateFormat.getTimeFormat(app).format(seven.getTime()), alarmText.getText().toString());
        AlarmManager alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = radioAlarm(alarms);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));

        // a reboot drops the alarms; the boot broadcast sets it again
        alarms.cancel(alarm.operation);
        // Cancelling the pending operation acts as a reboot clearing the scheduled alarms.
        assertEquals(null, radioAlarm(alarms));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(
                new android.content.ComponentName(app, BootCompleteBroadcastReceiver.class)));
        idle();
        // Both trigger times are divided down to whole minutes, so a rescheduled time differing by
        // seconds still matches.
        assertEquals(alarm.triggerAtTime / 60000, (alarm = radioAlarm(alarms)).triggerAtTime / 60000);

        // the alarm goes off: the service opens the main screen, which plays the station
        Robolectric.buildIntentService(AlarmService.class, shadowOf(alarm.operation).getSavedIntent()).create().handleIntent();
        // The alarm service starts the main screen with the start_radio_alarm action; Robolectric
        // only records that start, so the activity is built from the recorded intent by hand.
        Intent open = com.sydevex.app.ShellTest.started("msa.app.action.start_radio_alarm");
        assertNotNull("the alarm opened no screen", open);
        Activity woken = Robolectric.buildActivity(SydeVexActivity.class, open).setup().get();
        idle();
        // The woken screen plays the alarm station without any station being opened for it.
        waitForStream(url("/w-live"));
        assertEquals("Wake FM", ((TextView) woken.findViewById(R.id.live_stream_play_title)).getText().toString());

        // an alarm set for no particular days rings once
        assertFalse(RadioAlarmHelper.Instance.isAlarmSet(app));

        // stopped and set again, it plays on the main screen that is still open on the station
        woken.findViewById(R.id.imageView_live_stream_play).performClick();
        // Playback must be stopped before the alarm is set again so the second ring is seen to
        // start it.
        waitFor("the stop", () -> !player.isPlaying());
        ((TextView) woken.findViewById(R.id.radio_alarm_text)).performClick();
        // The alarm set by the tap just above is fired straight away through the service instead
        // of waiting for its time.
        Robolectric.buildIntentService(AlarmService.class, shadowOf(radioAlarm(alarms).operation).getSavedIntent()).create().handleIntent();
        open = com.sydevex.app.ShellTest.started("msa.app.action.start_radio_alarm");
        assertNotNull("the alarm opened no screen", open);
        // Delivering the intent to the already open activity checks the path where no new screen
        // is created.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(woken, open);
        idle();
        waitForStream(url("/w-live"));
    }

    @Test
    public void theExoPlayerSettingPlaysStationsOnThatEngine() throws Exception {
        served.put("/e.pls", "[playlist]\nFile1=" + url("/e-live") + "\n");
        // The value 1 for radioplayerSelection is what makes PodcastPlayer build an
        // ExoMediaPlayer, as asserted below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("radioplayerSelection", "1").commit();
        AppPreferences.loadPreferences(app);
        openStation(addStation("Exo FM", url("/e.pls")));
        waitFor("playback", player::isPlaying);
        Field f = PodcastPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        Object engine = f.get(null);
        assertTrue(String.valueOf(engine), engine instanceof ExoMediaPlayer);
        // The ExoMediaPlayer keeps a MediaPlayer in its player field, and that inner player's
        // shadow holds the stream it was given.
        MediaPlayer inner = ReflectionHelpers.getField(engine, "player");
        assertEquals(DataSource.toDataSource(url("/e-live")), shadowOf(inner).getDataSource());

        // Stopping here leaves the player idle for stop in the teardown.
        main.findViewById(R.id.imageView_live_stream_play).performClick();
        waitFor("the stop", () -> !player.isPlaying());
    }

    @Test
    public void aStationThatCannotBeReachedOrPlayedStopsWithItsReason() throws Exception {
        // A one-slot array lets the waiting lambdas read a view that is found only after the first
        // station opens.
        TextView[] label = new TextView[1];
        // the playlist is not there
        openStation(addStation("Gone FM", url("/gone.m3u")));
        label[0] = (TextView) main.findViewById(R.id.now_playing_label_radio);
        // The playlist path is not served, so the 404 ends in the Connection error label with
        // nothing playing.
        waitFor("the connection error", () -> "Connection error".equals(label[0].getText().toString()));
        assertFalse(player.isPlaying());

        // the stream fails on the Android engine, then once more on the other engine, and playback stops
        served.put("/bad.m3u", url("/bad-live") + "\n");
        failing = DataSource.toDataSource(url("/bad-live"));
        openStation(addStation("Bad FM", url("/bad.m3u")));
        for (int i = 0; i < 100 && !"Stopped on error".equals(label[0].getText().toString()); i++) {
            Thread.sleep(50);
            // Each pass sleeps briefly for background work and then advances the main looper by a
            // second, letting the error scheduled 100 ms into the stream fire on each engine in
            // turn; at most 100 passes are tried.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the stream plays on
        }
        assertEquals("Stopped on error", label[0].getText().toString());
        waitFor("the stop", () -> !player.isPlaying() && !player.isBuffering());
        // The last sticky PlayerContext event records the ERROR state, so the error remains
        // visible after playback ends.
        assertEquals(PlayerState.ERROR, EventBus.getDefault().getStickyEvent(PlayerContext.class).getPlayer());

        // "stream on Wi-Fi only" off Wi-Fi: nothing is fetched or played
        served.put("/w.m3u", url("/w-live") + "\n");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("streamingwifionly", true).commit();
        AppPreferences.loadPreferences(app);
        // The active network becomes a connected mobile link, so the Wi-Fi-only setting applies to
        // the next station.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        openStation(addStation("Wifi FM", url("/w.m3u")));
        String refusal = app.getString(R.string.no_wifi_available_);
        // The refusal text is searched for anywhere in the window's views, because where it is
        // shown is not fixed by the test.
        waitFor("the refusal", () -> ServedPodcast.texts(main.getWindow().getDecorView()).contains(refusal));
        assertFalse(player.isPlaying());
    }
}
