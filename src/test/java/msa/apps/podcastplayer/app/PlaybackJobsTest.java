/*
 * Drives the podcast player end to end under Robolectric: each test sets up a served show, reaches
 * playback through a screen, a notification action, a media key, a widget or a service intent, and
 * then checks the player's state, its MediaPlayer's position and data source, preferences and
 * database rows. startApp mounts storage, gives every media source a fixed length, installs fresh
 * and launches the main activity, then drains the start-up's service starts. Helpers share the
 * PodcastPlayer instance, the current show and one lazily built PlayBackService controller, which
 * stop tears down after each test. Positions are read from the engine field by reflection and
 * checked with a one-second tolerance.
 */
package msa.apps.podcastplayer.app;

import static msa.apps.podcastplayer.app.ServedPodcast.idle;
import static msa.apps.podcastplayer.app.ServedPodcast.setPreference;
import static msa.apps.podcastplayer.app.ServedPodcast.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sydevex.app.LaunchTest;
import com.sydevex.app.R;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;

import app.downloader.impl.DownloaderService;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import android.appwidget.AppWidgetManager;

import java.io.File;
import java.time.Duration;

import msa.apps.podcastplayer.app.service.MediaButtonReceiver;
import msa.apps.podcastplayer.app.service.UpdateWidgetService;
import org.robolectric.shadows.ShadowDialog;
import java.lang.reflect.Field;
import java.util.List;

import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback jobs from the app's screens and PlayBackService's intents, and the screens around the player. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * The Robolectric application that every receiver, system service and preference helper in
     * these tests works against.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Obtained through getInstance rather than built per test, so a player left running would
     * carry into the next test; stop halts it after each one.
     */
    private final PodcastPlayer player = PodcastPlayer.getInstance();
    /**
     * The show served for the current test; it stays null until a test builds one, which is why
     * stop checks it before closing.
     */
    private ServedPodcast show;
    /**
     * The launched main screen, kept as a FragmentActivity so its support fragment manager can
     * find the mini player and the now playing fragment.
     */
    private android.support.v4.app.FragmentActivity main;

    @Before
    public void startApp() throws Exception {
        // Both the default state and the state for the storage directory are set to mounted, so
        // code that checks either form sees storage it can write downloads to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        // every file and stream "plays" for 10 minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Resets the app to a fresh install before the launch, so no earlier test's subscriptions
        // or settings shape what this test sees.
        ServedPodcast.freshInstall();
        main = (android.support.v4.app.FragmentActivity) LaunchTest.launch();
        // Each call pops one recorded service start and the empty body discards it; afterwards
        // asked and getNextStartedService see only the starts this test causes.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start-up's own service starts
        }
    }

    /**
     * Runs after every test, whether it passed or not.
     */
    @After
    public void stop() {
        // The controller only exists when a test went through send, so tests that never touched
        // the service skip this.
        if (service != null) {
            service.destroy();
        }
        // Stops the player directly, not through an intent, so it holds no playback into the next
        // test even when no service was ever built.
        player.stopInternal(true, true, false, StopReason.UNKNOW);
        if (show != null) {
            show.close();
        }
    }


    /** The engine the player is playing on. */
    private static MediaPlayer engine() throws Exception {
        // The field is read with a null receiver, so mediaPlayer is static; each call returns
        // whatever engine the player holds at that moment.
        Field f = PodcastPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    private static DataSource source() throws Exception {
        // Robolectric's shadow records what was passed to setDataSource, which lets tests tell a
        // local file path from a stream URL.
        return shadowOf(engine()).getDataSource();
    }

    /** The engine is at ms (the clock may have run a little since). */
    private static void assertAt(int ms) throws Exception {
        // The window is [ms, ms + 1000): for example assertAt(75000) accepts 75000 to 75999, since
        // the shadow clock can move a little between the seek and the check.
        int position = engine().getCurrentPosition();
        assertTrue(position + " is not at " + ms, position >= ms && position < ms + 1000);
    }

    private static void seekTo(int ms) throws Exception {
        // The idle runs posted work, so listeners reacting to the seek have run before the next
        // step reads the position.
        engine().seekTo(ms);
        idle();
    }

    private void waitPlaying() throws InterruptedException {
        // Polls until isPlaying is true, since playback starts asynchronously after a tap or an
        // intent.
        waitFor("playback", player::isPlaying);
    }

    /** Downloads the episodes, opens the download list and taps the row of "Episode i". */
    private void playFromDownloads(int i) throws Exception {
        // The tap on the navigation item swaps in the download list; the wait that follows also
        // needs at least one row, since an empty list would end the search below at once.
        main.findViewById(R.id.menu_nav_downloads).performClick();
        waitFor("the download list", () -> main.findViewById(R.id.list_download) != null
                && ((ListView) main.findViewById(R.id.list_download)).getCount() > 0);
        ListView list = (ListView) main.findViewById(R.id.list_download);
        // Each row's view is built fresh from the adapter with no recycled view, and its tag under
        // linearLayout_episode_content holds the episode uuid compared against.
        for (int row = 0; row < list.getCount(); row++) {
            android.view.View v = list.getAdapter().getView(row, null, list);
            if (show.uuid(i).equals(v.getTag(R.id.linearLayout_episode_content))) {
                // performItemClick goes through the list's item click listener, the same path as a
                // real tap on the row.
                list.performItemClick(v, row, list.getItemIdAtPosition(row));
                return;
            }
        }
        // Reached when no row carries the uuid, for example when the download never finished.
        throw new AssertionError("Episode " + i + " is not in the download list");
    }

    @Test
    public void aDownloadedEpisodePlaysFromTheDownloadList() throws Exception {
        // Downloads here run on a simulated home Wi-Fi network.
        ServedPodcast.onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 1, 3000);
        // Queues Episode 1 and then runs the downloader it starts, so the file exists before the
        // list is opened.
        DownloadManager.INSTANCE.addDownloads(show.uuid(1));
        ServedPodcast.runDownloader(ServedPodcast.downloaderStart(app));

        playFromDownloads(1);
        waitPlaying();

        // The file name the downloader used is the uuid followed by _ep1.mp3; the test expects the
        // engine's source to be this path, not the stream URL.
        String file = DownloaderService.getFilePath(show.uuid(1) + "_ep1.mp3");
        assertTrue(new File(file).exists());
        assertEquals(DataSource.toDataSource(file), source());
        // The now playing uuid is stored in PlayerPreferences, so the choice survives outside the
        // player.
        assertEquals(show.uuid(1), PlayerPreferences.load(app).getNowPlayingUuid());
    }

    @Test
    public void aDownloadWhoseFileIsGoneAsksAndCanStreamInstead() throws Exception {
        ServedPodcast.onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 1, 3000);
        DownloadManager.INSTANCE.addDownloads(show.uuid(1));
        ServedPodcast.runDownloader(ServedPodcast.downloaderStart(app));
        // delete returns true only if the file existed, so this also confirms the download wrote
        // it before removing it.
        assertTrue(new File(DownloaderService.getFilePath(show.uuid(1) + "_ep1.mp3")).delete());

        playFromDownloads(1);
        // A one-element array lets the lambda below record the dialog it finds, since a lambda can
        // only use effectively final locals.
        AlertDialog[] question = new AlertDialog[1];
        waitFor("the question", () -> {
            // Every shown dialog is checked on each poll and matched by its title text, so an
            // unrelated dialog does not satisfy the wait.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && "Download Item Not Found".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    question[0] = (AlertDialog) d;
                }
            }
            return question[0] != null;
        });
        // While the question is open nothing plays: the missing file stops playback until the user
        // picks.
        assertFalse(player.isPlaying());
        question[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Stream"
        waitPlaying();
        // After choosing to stream, the engine's source is the show's ep1 URL rather than the
        // deleted file.
        assertEquals(DataSource.toDataSource(show.url("/ep1.mp3")), source());
    }

    /** Opens the podcast's episode list as a tap on its subscription row does (PodcastItemClickListener). */
    private ListView openEpisodeList() throws Exception {
        // The podcast is found by its feed URL, so this only works after the show was subscribed.
        Podcast podcast = DbManager.INSTANCE.categoryTable.findByUrl(show.url("/feed.xml"), FeedType.PODCAST);
        assertNotNull(podcast);
        // Sets the podcast as the one to show before the view switch, whose view type comes from
        // the podcast itself.
        AppPreferences.setPodcastType(podcast);
        // showView is called by reflection on AbstractPodcastPlayerActivity with the view type and
        // false, since the test calls it directly instead of going through a subscription row.
        ReflectionHelpers.callInstanceMethod(AbstractPodcastPlayerActivity.class, main, "showView",
                ReflectionHelpers.ClassParameter.from(ViewType.class, podcast.getViewType()),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        // The wait needs more than one row, so a list that has not yet loaded its episodes does
        // not pass.
        waitFor("the episode list", () -> main.findViewById(R.id.list_podcast) != null
                && ((ListView) main.findViewById(R.id.list_podcast)).getCount() > 1);
        return (ListView) main.findViewById(R.id.list_podcast);
    }

    private void tapEpisode(ListView list, int i) {
        for (int row = 0; row < list.getCount(); row++) {
            View v = list.getAdapter().getView(row, null, list);
            // Here the uuid is the row view's plain tag, unlike the download list, which keeps it
            // under a keyed tag.
            if (show.uuid(i).equals(v.getTag())) {
                list.performItemClick(v, row, list.getItemIdAtPosition(row));
                return;
            }
        }
        // Fails when no row carries the uuid, so a missing episode shows up as a clear error, not
        // a click on the wrong row.
        throw new AssertionError("Episode " + i + " is not in the list");
    }

    private static void onMobile(Application app) {
        // Reports a connected mobile network as the active one, so checks for Wi-Fi see none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Plays Episode i of a new two-episode show from its list, streamed. */
    private void streamEpisode(int i) throws Exception {
        ServedPodcast.onWifi(app, "home");
        // The show has two episodes, so a second one is left to tap after the first plays.
        show = new ServedPodcast(app, "Served Show", 2, 3000);
        // With episodeClickAction set to "1", the tests that follow expect a tap on a row to start
        // streaming.
        setPreference(app, "episodeClickAction", "1");
        tapEpisode(openEpisodeList(), i);
        waitPlaying();
    }

    @Test
    public void anEpisodeStreamsFromItsListButNotOffWifiWhenWifiOnly() throws Exception {
        streamEpisode(1);
        // Nothing was downloaded, so the source is the stream URL, not a file.
        assertEquals(DataSource.toDataSource(show.url("/ep1.mp3")), source());

        // Playback is stopped first so the following check that nothing plays is about the refused
        // tap alone.
        player.stopWithReason(StopReason.UNKNOW);
        waitFor("the stop", () -> !player.isPlaying());
        // With streaming on Wi-Fi only and the network now mobile, the tap on Episode 2 must be
        // refused.
        setPreference(app, "streamingwifionly", true);
        onMobile(app);
        tapEpisode((ListView) main.findViewById(R.id.list_podcast), 2);
        String refusal = app.getString(R.string.no_wifi_available_);
        // The refusal is found by searching every text in the window's views for the
        // no_wifi_available_ string.
        waitFor("the refusal", () -> ServedPodcast.texts(main.getWindow().getDecorView()).contains(refusal));
        assertFalse(player.isPlaying());
    }

    @Test
    public void nowPlayingAndMiniPlayerControlThePlayer() throws Exception {
        streamEpisode(1);
        // The mini player is a fragment in the main screen, found by its container id; its texts
        // should show the playing episode's title.
        View mini = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mini_player).getView();
        assertTrue(ServedPodcast.texts(mini).toString(), ServedPodcast.texts(mini).contains("Episode 1"));

        // Tapping the mini player's tag view opens the now playing fragment, found by the
        // VIEW_POD_PLAYING tag.
        mini.findViewById(R.id.pod_now_play_mini_tag).performClick();
        idle();
        Fragment nowPlaying = main.getSupportFragmentManager().findFragmentByTag(ViewType.VIEW_POD_PLAYING.toString());
        assertNotNull(nowPlaying);
        View screen = nowPlaying.getView();
        // From 60000 ms the forward button is expected to land at 75000 and the back button to
        // return to 60000, a 15-second step each way.
        seekTo(60000);
        screen.findViewById(R.id.imageView_play_forward).performClick();
        idle();
        assertAt(75000);
        screen.findViewById(R.id.imageView_play_backword).performClick();
        idle();
        assertAt(60000);

        // The same play button toggles: the first tap stops, the second starts again.
        screen.findViewById(R.id.imageView_play).performClick();
        waitFor("the stop", () -> !player.isPlaying());
        screen.findViewById(R.id.imageView_play).performClick();
        waitPlaying();

        // The mini player's own play button also stops playback, so both screens reach the same
        // player.
        mini.findViewById(R.id.imageView_play).performClick();
        waitFor("the stop from the mini player", () -> !player.isPlaying());
    }

    /**
     * Built on the first send and reused, so every action in a test reaches one service instance;
     * stop destroys it.
     */
    private ServiceController<PlayBackService> service;

    /** Sends the action to PlayBackService as the notification's buttons do. */
    private PlayBackService send(String action) {
        // An explicit intent to PlayBackService with only an action, as the notification buttons
        // send.
        Intent intent = new Intent(app, PlayBackService.class).setAction(action);
        if (service == null) {
            // create runs only once; later calls just deliver another start command to the same
            // instance.
            service = Robolectric.buildService(PlayBackService.class, intent).create();
        }
        // startCommand takes flags 0 and start id 1; the idle then lets work the command posted
        // run before the caller checks the player.
        service.withIntent(intent).startCommand(0, 1);
        idle();
        return service.get();
    }

    @Test
    public void theNotificationShowsTheEpisodeAndItsButtonsWork() throws Exception {
        streamEpisode(1);
        // keep_running puts the service in the foreground with its notification, which the shadow
        // records as the last foreground notification.
        PlayBackService svc = send("msa.playback.action.keep_running");
        Notification shown = shadowOf(svc).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(121212, shadowOf(svc).getLastForegroundNotificationId());
        // The last broadcast sent is the play state change, carrying the show title as its album
        // and playing true.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent meta = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.music.playstatechanged", meta.getAction());
        assertEquals("Served Show", meta.getStringExtra("album"));
        assertTrue(meta.getBooleanExtra("playing", false));
        // an episode gets the notification with the seek buttons, not the radio one
        assertEquals(R.layout.notification, shown.contentView.getLayoutId());

        // A pause leaves pause reasons on the player rather than a plain stop.
        send("msa.playback.action.pause");
        assertFalse(player.isPlaying());
        assertTrue(player.hasPauseReasons());
        send("msa.playback.action.play");
        waitPlaying();
        seekTo(60000);
        // As on the now playing screen, fastforward from 60000 lands at 75000 and rewind returns
        // to 60000.
        send("msa.playback.action.fastforward");
        assertAt(75000);
        send("msa.playback.action.rewind");
        assertAt(60000);
        // play_prev on the only episode played brings the position back to 0.
        send("msa.playback.action.play_prev");
        assertAt(0);
        send("msa.playback.action.stop");
        waitFor("the stop", () -> !player.isPlaying());
    }

    private void waitForEpisode(int i) throws InterruptedException {
        // Both checks are needed: the stored now playing uuid must match and the player must be
        // playing, so a switch that has not started yet does not pass.
        waitFor("Episode " + i, () -> show.uuid(i).equals(PlayerPreferences.load(app).getNowPlayingUuid()) && player.isPlaying());
    }

    @Test
    public void thePlaylistPlaysOnInOrderAtTheEndAndOnSkip() throws Exception {
        ServedPodcast.onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 3, 3000);
        // Each episode is queued and downloaded in turn, so the playlist builds from three
        // separate downloads.
        for (int i = 1; i <= 3; i++) {
            DownloadManager.INSTANCE.addDownloads(show.uuid(i));
            ServedPodcast.runDownloader(ServedPodcast.downloaderStart(app));
        }
        // the playlist lists the newest download first: 3, 2, 1
        playFromDownloads(3);
        waitForEpisode(3);

        // Fires the engine's completion listener as if Episode 3 reached its end; the player
        // should go on to Episode 2.
        shadowOf(engine()).invokeCompletionListener();
        waitForEpisode(2);
        // The finished episode is marked played at 100.
        assertEquals(100, DbManager.INSTANCE.episodeTable.getIsPlayed(show.uuid(3)));

        // A skip through the service then moves on from Episode 2 to Episode 1.
        send("msa.playback.action.play_next");
        waitForEpisode(1);
    }

    @Test
    public void anEpisodePlayedAgainResumesWhereItStopped() throws Exception {
        streamEpisode(1);
        // Seeks two minutes in before stopping, so the stop has a position to store.
        seekTo(120000);
        player.stopWithReason(StopReason.UNKNOW);
        // Waits for buffering to end too, so the stored played time is read after the stop has
        // settled.
        waitFor("the stop", () -> !player.isPlaying() && !player.isBuffering());
        assertEquals(120000, DbManager.INSTANCE.episodeTable.getPlayedTime(show.uuid(1)));

        // Tapping the same episode again should start at the stored 120000 ms rather than from 0.
        tapEpisode((ListView) main.findViewById(R.id.list_podcast), 1);
        waitPlaying();
        // The extra idle lets the resume seek run before the position is read.
        idle();
        assertTrue(String.valueOf(engine().getCurrentPosition()), engine().getCurrentPosition() >= 120000);
    }

    /** The next start of PlayBackService with this action the app asked for; other starts are passed over. */
    private Intent asked(String action) {
        Intent intent;
        // Each recorded service start is popped; starts with other actions are discarded and
        // cannot be found by a later call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        // Fails when the queue empties without the action, so a receiver that never asked shows up
        // here.
        throw new AssertionError("PlayBackService was not asked to " + action);
    }

    private void pressKey(int keyCode) {
        // Only an ACTION_DOWN key event is sent, addressed straight to MediaButtonReceiver as the
        // system would deliver a media button.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // The idle runs the receiver, whose service start is then picked up by asked.
        idle();
    }

    @Test
    public void headsetButtonsFollowTheKeyMapAndUnpluggingPauses() throws Exception {
        streamEpisode(1);
        // Starting the service first means the later receiver starts reach an instance that
        // already exists.
        send("msa.playback.action.keep_running");
        pressKey(KeyEvent.KEYCODE_HEADSETHOOK);
        // The receiver only asks for the service; replaying that action through send is what
        // actually runs it.
        send(asked("msa.playback.action.pause").getAction());
        assertFalse(player.isPlaying());
        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        send(asked("msa.playback.action.play").getAction());
        waitPlaying();

        // the Bluetooth key mapping: "next" fast-forwards
        setPreference(app, "bluetoothKeyMap", "{\"Next\":5}");
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        seekTo(60000);
        send(asked("msa.playback.action.fastforward").getAction());
        assertAt(75000);

        // Audio becoming noisy, as when headphones are unplugged, should pause and mark the pause
        // as noisy.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(player.isPlaying());
        assertTrue(player.isNoisyPaused());
    }

    @Test
    public void aBluetoothHeadsetThatDropsPausesAndItsReturnResumes() throws Exception {
        streamEpisode(1);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth audio is on before the service starts, so the service starts with a Bluetooth
        // route in place.
        audio.setBluetoothA2dpOn(true);
        send("msa.playback.action.keep_running");

        // Dropping Bluetooth audio together with the noisy broadcast pauses playback.
        audio.setBluetoothA2dpOn(false);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(player.isPlaying());

        audio.setBluetoothA2dpOn(true);
        // When Bluetooth audio is back and the device connects again, playback resumes without any
        // tap.
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED));
        idle();
        waitPlaying();
    }

    @Test
    public void audioFocusLossPausesDucksOrRewindsAsSet() throws Exception {
        streamEpisode(1);
        send("msa.playback.action.keep_running");
        // The listener is taken from the last audio focus request the service made, so focus
        // changes can be fed to it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        // A transient loss pauses, and regaining focus resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitPlaying();

        // "duck" (the default)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Under the default setting, a loss that allows ducking lowers the left volume to 0.2, and
        // regaining focus restores it to 1.
        assertEquals(0.2f, shadowOf(engine()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(engine()).getLeftVolume(), 0.001f);

        // "pause and rewind": silent while another app speaks, then back 5 s
        setPreference(app, "whenlostaudiofocus", "2");
        seekTo(60000);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0f, shadowOf(engine()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The idle lets the rewind seek run before the position is read.
        idle();
        assertAt(55000);
        assertEquals(1f, shadowOf(engine()).getLeftVolume(), 0.001f);
    }

    private Fragment openNowPlaying() {
        // The same tap on the mini player's tag view as in the now playing test, kept as a helper
        // for the tests that start from that screen.
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_mini_player).getView()
                .findViewById(R.id.pod_now_play_mini_tag).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(ViewType.VIEW_POD_PLAYING.toString());
    }

    @Test
    public void theSpeedChosenOnNowPlayingIsKept() throws Exception {
        streamEpisode(1);
        View screen = openNowPlaying().getView();
        // The speed button opens a dialog whose seek bar picks the speed and whose positive button
        // applies it.
        Button speed = (Button) screen.findViewById(R.id.btn_playback_speed);
        speed.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar_level);
        // The listener is called directly with progress 10 and fromUser true: 0.5 + 10 steps of
        // 0.1 gives 1.5x.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true); // 0.5x + 10 steps
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The button label shows the new speed with one decimal, and the value is kept under
        // variablePlaybackSpeed.
        assertEquals(String.format("%.1fx", 1.5f), speed.getText().toString());
        assertEquals(1.5f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("variablePlaybackSpeed", 0), 0.001f);
    }

    /** Taps the item of the toolbar menu the screen set up. */
    static boolean menu(View screen, int toolbarId, int id) {
        // The menu belongs to the toolbar the screen set up; performIdentifierAction runs the
        // item's action and returns whether it was handled, which callers assert.
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) screen.findViewById(toolbarId);
        return toolbar.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void theSleepTimerCountsDownOnNowPlayingAndStopsPlayback() throws Exception {
        streamEpisode(1);
        // The sleep timer is set to 1; the checks below treat that as one minute.
        setPreference(app, "sleepmodetimer", 1);
        Fragment nowPlaying = openNowPlaying();
        // Turning the timer on from the menu should show the countdown text.
        assertTrue(menu(nowPlaying.getView(), R.id.player_actiontoolbar, R.id.action_sleep_timer));
        idle();
        TextView countdown = (TextView) nowPlaying.getView().findViewById(R.id.textView_sleep_timer_count_down);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Advances the main looper's clock by 30 seconds, so the countdown should read 0:2x or
        // 0:3x while playback continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().trim().matches("0?0:(2|3)\\d"));
        assertTrue(player.isPlaying());

        // Another 31 seconds passes the minute, after which the timer asks the service to stop and
        // the countdown hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        send(asked("msa.playback.action.stop").getAction());
        waitFor("the stop", () -> !player.isPlaying());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void playbackOutlivesTheScreenOnlyWithBackgroundPlay() throws Exception {
        streamEpisode(1);
        // A second main activity is built and destroyed; with background play on, playback
        // outlives it.
        Robolectric.buildActivity(com.sydevex.app.SydeVexActivity.class).setup().destroy();
        idle();
        assertTrue(player.isPlaying());

        // swiping the task away restarts playback through an alarm
        send("msa.playback.action.keep_running").onTaskRemoved(null);
        // onTaskRemoved, called on the running service as when the task is swiped away, stops
        // playback and schedules an alarm.
        waitFor("the stop", () -> !player.isPlaying());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent saved a play intent; replaying it through send restarts
        // playback.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("msa.playback.action.play", restart.getAction());
        send(restart.getAction());
        waitPlaying();

        // Once background play is off, destroying the screen ends playback too.
        setPreference(app, "backgroundplay", false);
        Robolectric.buildActivity(com.sydevex.app.SydeVexActivity.class).setup().destroy();
        waitFor("the stop", () -> !player.isPlaying());
    }

    private static SeekBar dialogSeekBar() {
        // The idle lets the menu action show its dialog before the latest dialog is read.
        idle();
        return (SeekBar) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.seekBar_level);
    }

    @Test
    public void nowPlayingShowsTheEpisodeAndItsMenuSetsFavouriteVolumeAndTextSize() throws Exception {
        streamEpisode(1);
        View screen = openNowPlaying().getView();
        // The page loads the episode's texts asynchronously, so the test waits for the title
        // before using the menu.
        waitFor("the episode's page", () -> ServedPodcast.texts(screen).contains("Episode 1"));

        assertTrue(menu(screen, R.id.player_actiontoolbar, R.id.action_favorite));
        // The favourite item sets the episode's favourite flag in the database and then checks the
        // star in the menu.
        waitFor("the favourite", () -> DbManager.INSTANCE.episodeTable.isFavorite(show.uuid(1)));
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) screen.findViewById(R.id.player_actiontoolbar);
        waitFor("the star", () -> toolbar.getMenu().findItem(R.id.action_favorite).isChecked());

        assertTrue(menu(screen, R.id.player_actiontoolbar, R.id.action_volume));
        SeekBar volume = dialogSeekBar();
        // Moving the volume seek bar to 3 sets the music stream's volume to 3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        assertTrue(menu(screen, R.id.player_actiontoolbar, R.id.action_font_size));
        SeekBar size = dialogSeekBar();
        // The text size seek bar stores the change, 4 here, and none of these menu items stop
        // playback.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 4, true);
        assertEquals(4, AppPreferences.getFontSizeChange());
        assertTrue(player.isPlaying());
    }

    @Test
    public void theShareItemsOfNowPlayingOfferTheShareTargetsWithTheirOwnText() throws Exception {
        streamEpisode(1);
        View screen = openNowPlaying().getView();
        waitFor("the episode's page", () -> ServedPodcast.texts(screen).contains("Episode 1"));
        // The three share items share one toolbar menu and each holds its own submenu of targets.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.player_actiontoolbar)).getMenu();
        java.util.List<String> shared = new java.util.ArrayList<>();
        // Each share item is opened, its first target picked and the sent text collected in that
        // order: URL, short, full.
        for (int id : new int[] {R.id.action_share_url, R.id.action_share_short, R.id.action_share_full}) {
            assertTrue(menu.performIdentifierAction(id, 0));
            android.view.SubMenu targets = menu.findItem(id).getSubMenu();
            assertTrue("no share targets", targets != null && targets.size() > 0);
            // the app's own "add podcast" screen takes shared text, so it is a target here
            targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
            // The ACTION_SEND intent the pick started carries the text under EXTRA_TEXT.
            Intent sent = com.sydevex.app.ShellTest.started(Intent.ACTION_SEND);
            assertNotNull(sent);
            shared.add(sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // The URL share holds the episode's stream URL, the short one its description and the full
        // one the show title as well.
        assertTrue(shared.get(0), shared.get(0).contains(show.url("/ep1.mp3")));
        assertTrue(shared.get(1), shared.get(1).contains("About episode 1"));
        assertTrue(shared.get(2), shared.get(2).contains("Served Show") && shared.get(2).contains("About episode 1"));
        // A set of the three texts having size 3 shows that no two share items sent the same text.
        assertEquals(3, new java.util.HashSet<>(shared).size());
    }

    // The screens around the player.

    /** The next activity the app started of this class; other starts are passed over. */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent;
        // Each recorded start from the given activity is popped; starts of other classes are
        // discarded.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Fails when no start of the class was recorded before the queue emptied.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    @Test
    public void carModeShowsTheEpisodeAndItsBigControlsWork() throws Exception {
        streamEpisode(1);
        main.findViewById(R.id.menu_car_mode).performClick();
        // Robolectric only records the started intent, so the car mode screen is built from it
        // here to run it.
        Activity car = Robolectric.buildActivity(CarModeActivity.class, started(main, CarModeActivity.class)).setup().get();
        assertEquals("Episode 1", ((TextView) car.findViewById(R.id.textView_play_title)).getText().toString());

        seekTo(60000);
        car.findViewById(R.id.imageView_car_arrow_left).performClick(); // forward, as a right-to-left swipe
        idle();
        assertAt(75000);
        // The right arrow moves back 15 seconds, the mirror of the left arrow's forward step.
        car.findViewById(R.id.imageView_car_arrow_right).performClick();
        idle();
        assertAt(60000);
        // The big play and pause button toggles; the pause takes effect at once, while the restart
        // needs the wait.
        car.findViewById(R.id.imageView_car_play_pause).performClick();
        assertFalse(player.isPlaying());
        car.findViewById(R.id.imageView_car_play_pause).performClick();
        waitPlaying();

        car.findViewById(R.id.imageButton_car_mode_settings).performClick();
        // The settings screen is built from the intent the gear button started; the check is that
        // it sets up without failing.
        Robolectric.buildActivity(msa.apps.podcastplayer.app.preferences.CarModeSettings.class,
                started(car, msa.apps.podcastplayer.app.preferences.CarModeSettings.class)).setup();
    }

    @Test
    public void theWidgetShowsTheEpisodeAndItsButtonsReachThePlayer() throws Exception {
        streamEpisode(1);
        // Transparency set to 0, so the widget's background should come out fully opaque black.
        setPreference(app, "widgetTransparency", 0);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creating the widget makes the provider ask UpdateWidgetService for an update; the loop
        // skips other service starts to find it.
        int id = shadowOf(widgets).createWidget(PodcastWidgetProvider.class, R.layout.podcast_widget);
        Intent update = shadowOf(app).getNextStartedService();
        while (!UpdateWidgetService.class.getName().equals(update.getComponent().getClassName())) {
            update = shadowOf(app).getNextStartedService();
        }
        // Runs the update service's intent handling at once instead of waiting for a background
        // thread.
        Robolectric.buildIntentService(UpdateWidgetService.class, update).create().handleIntent();
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("Episode 1", ((TextView) widget.findViewById(R.id.textView_title)).getText().toString());
        // The background is read as a ColorDrawable, with 0xff000000 as the opaque black that
        // transparency 0 gives.
        assertEquals(0xff000000, ((android.graphics.drawable.ColorDrawable) widget.findViewById(R.id.linearlayout_widget)
                .getBackground()).getColor());

        // The widget's play button on a playing episode asks the service to stop, which send then
        // runs.
        widget.findViewById(R.id.imageView_play).performClick();
        send(asked("msa.playback.action.stop").getAction());
        waitFor("the stop", () -> !player.isPlaying());
        widget.findViewById(R.id.imageView_item).performClick();
        // The widget's picture opens the app on the now_playing action.
        assertEquals("msa.playback.action.now_playing", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void castScreensWithNoDeviceLeavePlaybackHere() throws Exception {
        streamEpisode(1);
        Fragment nowPlaying = openNowPlaying();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) nowPlaying.getView()
                .findViewById(R.id.player_actiontoolbar);
        // The now playing toolbar offers the cast route item.
        assertNotNull(toolbar.getMenu().findItem(R.id.media_route_menu_item));

        // the cast controller screen opened with no device connected hands back to local playback
        Intent castScreen = new Intent(app, msa.apps.podcastplayer.app.cast.VideoCastControllerActivity.class)
                .putExtra("media", new android.os.Bundle()).putExtra("startPoint", 0).putExtra("shouldStart", true);
        // The cast screen is opened with an empty media bundle, start point 0 and shouldStart
        // true, while no cast device is connected.
        Activity cast = Robolectric.buildActivity(msa.apps.podcastplayer.app.cast.VideoCastControllerActivity.class, castScreen)
                .setup().get();
        // With no device it finishes at once, the source stays LOCAL and the local player keeps
        // playing.
        assertTrue(cast.isFinishing());
        assertEquals(podcast.widget.video.SourceType.LOCAL, PlayBackService.getSourceType());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aVideoEpisodeOpensTheVideoPlayer() throws Exception {
        ServedPodcast.onWifi(app, "home");
        show = new ServedPodcast(app, "Served Show", 1, 3000);
        // Reads the app's static database field by reflection to change the episode row directly.
        android.database.sqlite.SQLiteDatabase db = ReflectionHelpers.getStaticField(DbManager.class, "database");
        // The episode's media_type is set to 1 under its uuid, so the tap below takes the path
        // that opens VideoPlayerActivity.
        db.execSQL("update episode set media_type=1 where uuid=?", new Object[] {show.uuid(1)});
        setPreference(app, "episodeClickAction", "1");
        tapEpisode(openEpisodeList(), 1);

        Intent[] open = new Intent[1];
        waitFor("the video player", () -> {
            // Each poll pops one started activity and keeps it only if it is the video player;
            // other starts are dropped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && VideoPlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                open[0] = next;
            }
            return open[0] != null;
        });
        // The video screen is built from the recorded intent, and its view is reached through the
        // private player field.
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, open[0]).setup().get();
        podcast.widget.video.MsaVideoView view = ReflectionHelpers.getField(video, "player");
        // Calls each surface callback as if the surface were created, since no real surface exists
        // under Robolectric.
        for (android.view.SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(view.getHolder());
        }
        // a pause while the video still loads holds once it is ready
        view.pause();
        // After a pause given while loading, the video is not playing; only start lets it play.
        idle();
        assertFalse(VideoPlayerActivity.isVideoPlaying());
        view.start();
        waitFor("the video", VideoPlayerActivity::isVideoPlaying);
        // The video view's own MediaPlayer was given the episode's stream URL.
        assertEquals(DataSource.toDataSource(show.url("/ep1.mp3")), shadowOf((MediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer")).getDataSource());

        // the player's pause reaches the video
        player.pauseWithReason(true, msa.apps.podcastplayer.audio.PauseReason.PAUSED_BY_USER);
        // A pause sent to the audio player with PAUSED_BY_USER also pauses the video.
        idle();
        assertFalse(VideoPlayerActivity.isVideoPlaying());

        // full screen is kept as a setting
        podcast.widget.video.MediaController controls = ReflectionHelpers.getField(video, "mediaController");
        // The full screen button stores isVideoFullScreen as true in the default preferences.
        controls.getFullscreenButton().performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isVideoFullScreen", false));
    }
}
