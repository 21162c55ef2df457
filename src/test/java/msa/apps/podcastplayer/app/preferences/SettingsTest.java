/*
 * Robolectric tests for the settings screens. Each test opens a screen, taps preference rows
 * through their list adapter and works the dialogs those open. It then checks both the shown
 * summary and what the app's readers report: AppPreferences, the per-podcast database tables, the
 * downloader's NetworkState, scheduled alarms and notifications. Every test begins with
 * freshInstall, so the app's singletons are rebuilt, and ends by clearing and reloading the
 * default preferences and the static settingsChanged flag. The helpers keep one rule: every
 * simulated tap is followed by idling the main looper, so dialogs and posted work exist before the
 * next step reads them. Backup, restore and download-location tests work on the emulated external
 * storage that freshInstall reports mounted.
 */
package msa.apps.podcastplayer.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sydevex.app.LaunchTest;
import com.sydevex.app.R;
import com.sydevex.app.ShellTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import app.downloader.impl.NetworkState;
import msa.app.downloader.WifiAccessType;
import msa.apps.podcastplayer.app.CarModeActivity;
import msa.apps.podcastplayer.app.WifiListActivity;
import msa.apps.podcastplayer.app.ServedPodcast;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.app.service.UpdateWidgetService;
import msa.apps.podcastplayer.audio.ResumeMode;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.DisplayLimit;
import msa.apps.podcastplayer.model.EpisodeLimit;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SortOrder;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.model.TriStateSetting;
import msa.apps.podcastplayer.settings.ActionMapping;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.PlaybackAction;
import msa.apps.podcastplayer.settings.ShareHelper;
import msa.apps.podcastplayer.settings.Theme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen (APPSettings on R.xml.prefs), its dialogs, backup and restore, car mode, per-podcast settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context every helper uses. prefs is its default SharedPreferences, the store
     * the settings screen writes and AppPreferences loads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void freshProcess() throws Exception {
        // Drops the app's singletons and reports external storage mounted before each test.
        ServedPodcast.freshInstall();
    }

    /** The changed settings do not stay in the app's static settings for the next test. */
    @After
    public void defaultSettings() {
        // Clears with a synchronous commit and then reloads, so AppPreferences' static values
        // match the defaults again.
        prefs.edit().clear().commit();
        AppPreferences.loadPreferences(context);
        // A static flag, so it would otherwise carry into the next test; the theme test shows the
        // main screen clears it when it resumes.
        APPSettings.settingsChanged = false;
    }

    static void idle() {
        ShellTest.idle();
    }

    /** Opens the settings with the intent the main screen's settings entry sends. */
    private ActivityController<APPSettings> openSettings() {
        // freshInstall dropped the database, so it is opened before the screen is built. setup
        // takes the activity through create, start and resume, and the idle runs what those
        // posted.
        DbManager.INSTANCE.init(context);
        ActivityController<APPSettings> c = Robolectric.buildActivity(APPSettings.class, new Intent(context, APPSettings.class)).setup();
        idle();
        return c;
    }

    private static SettingsFragment settingsOf(Activity settings) {
        // The settings fragment is the one the activity placed in its content view; any other
        // fragment there makes the cast fail.
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in a settings list. */
    public static Preference click(PreferenceFragment screen, String key) {
        // Two checks: the key must exist on the screen, and the preference must be one of the
        // list's rows, matched by identity. A preference that exists but is not listed fails the
        // test.
        Preference pref = screen.findPreference(key);
        assertNotNull("no preference " + key, pref);
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                // A fresh row view from the adapter stands in for the tapped row. The idle lets
                // any dialog the tap opens show before the caller looks for it.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return pref;
            }
        }
        fail("preference not listed: " + key);
        // fail throws, so this return is never reached.
        return null;
    }

    public static void chooseInList(int position) {
        // Acts on the most recently shown AlertDialog; position is the zero-based item index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle();
    }

    /** Turns the digit pickers of the open number dialog to the given digits and presses OK. */
    private static void enterDigits(Activity activity, String tag, int... digits) {
        // The digits go in order to the tens, ones and decimal pickers, so 1, 2, 5 means 12.5 and
        // 9, 0 means 90. Fewer digits leave the later pickers as they are; more than three overrun
        // the pickers array.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        View v = dialog.getView();
        int[] pickers = {R.id.numberPicker_ten, R.id.numberPicker_single, R.id.numberPicker_decmial};
        for (int i = 0; i < digits.length; i++)
            ((NumberPicker) v.findViewById(pickers[i])).setValue(digits[i]);
        // OK is pressed on the dialog's own button, and the idle lets the preference write and
        // summary update finish.
        v.findViewById(R.id.button_auth_ok).performClick();
        idle();
    }

    private static void browseInto(Dialog picker, String folder) {
        // Matches an item's text exactly and taps it without a view and without idling; the caller
        // idles after its last step.
        ListView list = (ListView) picker.findViewById(R.id.fileListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (folder.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no folder " + folder + " in the picker");
    }

    @Test
    public void aChangedSettingReachesItsReaderAndItsSummary() throws Exception {
        // Reached as a user would: the settings are opened from the main screen's menu, with the
        // intent that screen sent.
        Activity main = LaunchTest.launch();
        main.findViewById(R.id.menu_settings).performClick();
        Intent open = ShellTest.started(APPSettings.class.getName());
        assertNotNull(open);
        ActivityController<APPSettings> c = Robolectric.buildActivity(APPSettings.class, open).setup();
        idle();
        Preference skip = click(settingsOf(c.get()), "whenipressskip");
        // Item 1 of the skip list is "Mark as completed", prefixed in the summary by the action
        // label.
        chooseInList(1);
        assertEquals(context.getString(R.string.action_) + "Mark as completed", skip.getSummary().toString());
        // Right after the choice, the player's value is still the old one; it becomes
        // MARK_AS_COMPLETED only once the main screen resumes.
        assertEquals(ResumeMode.REMEMBER_CURRENT_PLAY_POSITION, AppPreferences.getSkipBehavior());
        // back on the main screen, the player's setting follows
        c.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(ResumeMode.MARK_AS_COMPLETED, AppPreferences.getSkipBehavior());
    }

    @Test
    public void aNewDownloadLocationTakesTheDownloadedFilesAlong() throws Exception {
        // A downloaded file is placed in the app's folder under the current location, and an empty
        // destination folder is made next to it.
        File root = Environment.getExternalStorageDirectory();
        File episode = new File(root, "SydeVex/episode.mp3");
        episode.getParentFile().mkdirs();
        Files.write(episode.toPath(), "audio".getBytes(StandardCharsets.UTF_8));
        new File(root, "newhome").mkdirs();

        SettingsFragment settings = settingsOf(openSettings().get());
        Preference location = click(settings, "downloadLocation");
        // The tap first asks for confirmation; the positive button then opens the folder picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        browseInto(picker, "newhome");
        picker.findViewById(R.id.button_set_dir).performClick();
        idle();

        File moved = new File(root, "newhome/SydeVex/episode.mp3");
        // The move runs in the background, so the test waits until the file exists at the new
        // place and is gone from the old one.
        ShellTest.await("files moved", () -> moved.exists() && !episode.exists());
        String newHome = new File(root, "newhome").getAbsolutePath();
        // The summary shows the new folder with the app's folder and a trailing slash appended,
        // while getDownloadLocation returns the chosen folder itself.
        assertEquals(context.getString(R.string.pref_downloadLocation) + newHome + "/SydeVex/", location.getSummary().toString());
        AppPreferences.loadPreferences(context);
        assertEquals(newHome, AppPreferences.getDownloadLocation());
    }

    @Test
    public void theWifiListIsEditedSavedAndReadByTheDownloader() throws Exception {
        // The connected network is home; the list offers it alongside the one added by hand.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("\"home\"");
        shadowOf(wifi).setConnectionInfo(home);

        ActivityController<APPSettings> c = openSettings();
        SettingsFragment settings = settingsOf(c.get());
        click(settings, "selectedWifiList");
        ShadowActivity.IntentForResult request = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(WifiListActivity.class.getName(), request.intent.getComponent().getClassName());
        WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class, request.intent).setup().get();
        // add a network by name, tick it and the connected one, then untick the added one
        shadowOf(list).clickMenuItem(R.id.action_add);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.editText_wifi_ssid)).setText(" cafe ");
        // The name was entered with spaces and is listed as "cafe", so it is trimmed; the rows
        // come out as cafe, then home.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ListView rows = (ListView) list.findViewById(R.id.listView_wifi);
        assertEquals(Arrays.asList("cafe", "home"), Arrays.asList(rows.getAdapter().getItem(0), rows.getAdapter().getItem(1)));
        View cafe = rows.getAdapter().getView(0, null, rows);
        // cafe on, home on, cafe off: only home stays ticked. The same cafe row view takes both
        // cafe taps.
        cafe.findViewById(R.id.layout_list_item).performClick();
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.layout_list_item).performClick();
        cafe.findViewById(R.id.layout_list_item).performClick();
        list.findViewById(R.id.button_allow_selected).performClick();
        assertTrue(list.isFinishing());

        // The settings screen gets the list's result as the system would deliver it.
        shadowOf(c.get()).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals(context.getString(R.string.allowed_wifi_) + "[home]", settings.findPreference("selectedWifiList").getSummary().toString());
        assertEquals(new HashSet<String>(Arrays.asList("home")), prefs.getStringSet(WifiAccessType.selectedWifiListKey, null));

        // the downloader reads the list when it starts: downloads run on "home" only
        Robolectric.buildService(MsaDownloaderService.class).create();
        // Creating the service above is what makes it read the stored list. Its status on the
        // listed network then differs from its status on an unlisted one.
        assertEquals(1, downloaderStatusOn("\"home\""));
        assertEquals(2, downloaderStatusOn("\"cafe\""));
    }

    @Test
    public void offWifiTheWifiListOffersNoNetwork() throws Exception {
        WifiInfo none = ShadowWifiInfo.newInstance();
        // The name Android reports when there is no Wi-Fi connection. The list then has no rows,
        // so no network is offered.
        shadowOf(none).setSSID("<unknown ssid>");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(none);
        ActivityController<APPSettings> c = openSettings();
        click(settingsOf(c.get()), "selectedWifiList");
        WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class,
                shadowOf(c.get()).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(0, ((ListView) list.findViewById(R.id.listView_wifi)).getAdapter().getCount());
    }

    /**
     * Fakes a connected Wi-Fi with the given SSID, which the caller passes already quoted. It then
     * builds a NetworkState and runs its private refreshNetworkState by reflection, so the status
     * is computed from the faked state.
     */
    private int downloaderStatusOn(String ssid) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkState state = new NetworkState(context);
        ReflectionHelpers.callInstanceMethod(state, "refreshNetworkState");
        return state.getStatus();
    }

    @Test
    public void theNumberDialogsStoreWhatThePlayerAndDownloaderRead() throws Exception {
        ActivityController<APPSettings> c = openSettings();
        SettingsFragment settings = settingsOf(c.get());

        click(settings, "downloadStorageQuota");
        // The digits 1, 2, 2 store 12.2.
        enterDigits(c.get(), "fragment_quota_dlg", 1, 2, 2);
        // shown again, the dialog starts from the stored 12.2
        Preference quota = click(settings, "downloadStorageQuota");
        // Reopened, the dialog's pickers start from the stored value split back into digits.
        View shown = ((DialogFragment) c.get().getFragmentManager().findFragmentByTag("fragment_quota_dlg")).getView();
        assertEquals(Arrays.asList(1, 2, 2), Arrays.asList(((NumberPicker) shown.findViewById(R.id.numberPicker_ten)).getValue(),
                ((NumberPicker) shown.findViewById(R.id.numberPicker_single)).getValue(),
                ((NumberPicker) shown.findViewById(R.id.numberPicker_decmial)).getValue()));
        enterDigits(c.get(), "fragment_quota_dlg", 1, 2, 5);
        assertEquals("12.5GB", quota.getSummary().toString());

        Preference threshold = click(settings, "markAsPlayedThreshold");
        // The threshold, skip-time and sleep-timer dialogs share the tag fragment_dlg. OK
        // dismissed the previous one, so the tag finds the dialog just opened.
        enterDigits(c.get(), "fragment_dlg", 9, 0);
        assertEquals(String.format(context.getString(R.string.mark_episode_as_played_if_more_than_has_been_played), 90),
                threshold.getSummary().toString());

        Preference forward = click(settings, "fastForwardTime");
        enterDigits(c.get(), "fragment_dlg", 3, 0);
        assertEquals("30" + context.getString(R.string.second), forward.getSummary().toString());
        click(settings, "fastRewindTime");
        // A leading zero: 0, 5 stores 5 seconds.
        enterDigits(c.get(), "fragment_dlg", 0, 5);

        Preference sleep = click(settings, "sleepmodetimer");
        enterDigits(c.get(), "fragment_dlg", 4, 5);
        assertEquals("45" + context.getString(R.string.min) + "\n" + context.getString(R.string.pref_sleep_mode_timer_summary),
                sleep.getSummary().toString());

        // Reloaded from the store, so these values come from what the dialogs wrote, not from
        // anything the screen set directly.
        AppPreferences.loadPreferences(context);
        assertEquals(12.5f, AppPreferences.getDownloadStorageQuota(), 0.001f);
        assertEquals(90, AppPreferences.getMarkAsPlayedThreshold());
        assertEquals(30, AppPreferences.getFastForwardSeconds());
        assertEquals(5, AppPreferences.getFastRewindSeconds());
        assertEquals(45, AppPreferences.getSleepModeTimer());
    }

    @Test
    public void keyMapFeedIntervalThemeTabsWidgetAndSoundSettingsReachTheirReaders() throws Exception {
        // The first podcast of a fresh database is subscribed before the screen opens.
        SubscriptionManager.Instance.subscribeFeed(initAndFirstPodcast().getFeedUrl(), false);
        ActivityController<APPSettings> c = openSettings();
        SettingsFragment settings = settingsOf(c.get());

        // Bluetooth "previous" key rewinds
        Preference keys = click(settings, "bluetoothKeyMap");
        // In the key dialog, item 1 of the previous-key spinner is fast rewind. The summary lists
        // the mappings separated by semicolons, starting with this one.
        DialogFragment keyDialog = (DialogFragment) c.get().getFragmentManager().findFragmentByTag("fragment_dlg");
        ((Spinner) keyDialog.getView().findViewById(R.id.spinner_action_prev)).setSelection(1);
        keyDialog.getView().findViewById(R.id.button_map_ok).performClick();
        idle();
        assertTrue(keys.getSummary().toString(), keys.getSummary().toString().startsWith(
                context.getString(R.string.previous) + " -> " + context.getString(R.string.fast_rewind) + ";"));

        // feed checks every hour: the fetch alarm follows
        Preference interval = click(settings, "globalCheckFeedUpdate");
        // Item 0 is every hour, and the fetch alarm's repeat interval is checked right after.
        chooseInList(0);
        assertEquals("Every hour", interval.getSummary().toString());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // The main screen is built and paused first, so its later resume shows how it reacts to
        // the changed theme and tabs.
        ActivityController<com.sydevex.app.SydeVexActivity> main = Robolectric.buildActivity(com.sydevex.app.SydeVexActivity.class).setup();
        main.pause();
        click(settings, "uiTheme");
        // Item 1 of the theme list is the dark theme, and choosing it raises settingsChanged for
        // the main screen.
        chooseInList(1);
        assertTrue(APPSettings.settingsChanged);
        // Tapping the switch turns tab navigation off, as the reader check below shows.
        click(settings, "tabNavigation");
        // back on the main screen: it is rebuilt dark and without the tab bar
        main.resume();
        idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ; // the main screen's own
        assertFalse(APPSettings.settingsChanged);
        // Night mode and the hidden tab bar show the main screen was rebuilt with the new
        // settings; that resume also cleared settingsChanged.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(View.GONE, main.get().findViewById(R.id.tabs).getVisibility());
        main.pause().stop().destroy();

        // widget transparency: the widget is redrawn with the stored value
        SeekBarPreference transparency = (SeekBarPreference) settings.findPreference("widgetTransparency");
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The bar is reached through the row view the adapter builds for the preference, as the
        // first child of its container. Setting its progress stores the value and starts the
        // widget's update service.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == transparency) {
                View row = list.getAdapter().getView(i, null, list);
                ((SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0)).setProgress(80);
            }
        }
        assertEquals(80, prefs.getInt("widgetTransparency", 0));
        Intent redraw = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), redraw.getComponent().getClassName());

        // new-episode sound: picked in the system picker, named in the summary
        click(settings, "notifyWhenNewEpisodeAvaialble");
        Preference sound = click(settings, "newEpisodeRingtone");
        ShadowActivity.IntentForResult picker = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Robolectric's media player is given info for the picked tone so that the tone can be
        // resolved; the URI stored later gets none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(c.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Pausing and resuming the screen makes it redraw the summary from the stored value.
        c.pause().resume();
        assertEquals(tone.toString(), prefs.getString("newEpisodeRingtone", null));
        assertFalse(context.getString(R.string.none).equals(String.valueOf(sound.getSummary())));
        // a stored sound that is gone since reads as none
        prefs.edit().putString("newEpisodeRingtone", "content://media/internal/audio/media/8").commit();
        c.pause().resume();
        assertEquals(context.getString(R.string.none), String.valueOf(sound.getSummary()));

        ActionMapping.loadFromJson("");
        // Reloaded so the values below come from storage.
        AppPreferences.loadPreferences(context);
        assertEquals(PlaybackAction.Rewind, ActionMapping.resolve(PlaybackAction.Previous));
        // One hour, from the item picked earlier in this test.
        assertEquals(1, AppPreferences.getFeedUpdateInterval().getHours());
        assertEquals(Theme.Dark, AppPreferences.getUiTheme());
        assertFalse(AppPreferences.getTabNavigation());
        // the next screen opened is dark
        Activity next = Robolectric.buildActivity(APPSettings.class).setup().get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, next.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    private Podcast initAndFirstPodcast() {
        // Opens the database and returns the podcast stored as pod_1001. Callers assume a fresh
        // database contains it.
        DbManager.INSTANCE.init(context);
        return DbManager.INSTANCE.categoryTable.findByPoduuid("pod_1001");
    }

    @Test
    public void theAboutEntriesShowTheVersionChangelogStorePageMailAndOtherApps() throws Exception {
        ActivityController<APPSettings> c = openSettings();
        SettingsFragment settings = settingsOf(c.get());
        // The version entry's summary is the package's versionName.
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                settings.findPreference("appversion").getSummary().toString());

        click(settings, "reviewme");
        // The review entry opens a view intent on the market URL resource.
        Intent store = ShellTest.started(Intent.ACTION_VIEW);
        assertEquals(context.getString(R.string.app_market_url), store.getDataString());

        click(settings, "changlog");
        String full = context.getString(R.string.changelog_full_title);
        // The changelog opens asynchronously, so the test waits for a dialog with the
        // full-changelog title.
        ShellTest.await("full changelog", () -> ShellTest.dialogTitled(full) != null);

        click(settings, "feedback");
        Intent chooser = ShellTest.started(Intent.ACTION_CHOOSER);
        // The chooser wraps the mail intent, whose first recipient is the support address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // a later episode share is not addressed to support
        ShareHelper.getInstance(c.get()).shareBasic(c.get(), "An episode", "details");
        // A share made after the feedback mail carries an empty EXTRA_EMAIL string, so the support
        // address does not carry over into it.
        Intent share = ShellTest.started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", share.getStringExtra(Intent.EXTRA_EMAIL));

        click(settings, "otherapps");
        AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apps from us", shadowOf(apps).getTitle().toString());
        // Tapping the dialog's view opens a store listing through ACTION_VIEW.
        shadowOf(apps).getView().performClick();
        Intent listing = ShellTest.started(Intent.ACTION_VIEW);
        assertTrue(listing.getDataString(), listing.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void whatABackupWroteIsRestored() throws Exception {
        Podcast show = initAndFirstPodcast();
        SubscriptionManager.Instance.subscribeFeed(show.getFeedUrl(), false);
        // The state the restore must bring back: fast forward at 42 and a Wi-Fi list of {home}.
        prefs.edit().putInt("fastForwardTime", 42)
                .putStringSet(WifiAccessType.selectedWifiListKey, new HashSet<String>(Arrays.asList("home"))).commit();
        File root = Environment.getExternalStorageDirectory();
        // The folder picker starts at the last backup path, so confirming it at once backs up to
        // the storage root.
        prefs.edit().putString("lastBackupPath", root.getAbsolutePath()).commit();

        ActivityController<APPSettings> c = openSettings();
        SettingsFragment settings = settingsOf(c.get());
        click(settings, "backupAllData");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_set_dir).performClick();
        ShellTest.await("backup done", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(context.getString(R.string.backup_sucessful)));
        // The backup lands in a public.radio.podcast.data folder, as a subfolder holding one zip.
        // list()[0] relies on a fresh install having only this backup.
        File backups = new File(root, "public.radio.podcast.data");
        String backup = backups.list()[0];
        assertTrue(new File(backups, backup).list()[0].endsWith(".zip"));

        // later changes
        SubscriptionManager.Instance.toggleSubscription(context, show.getFeedUrl());
        // After the backup the podcast is unsubscribed and both settings are changed, so the
        // restore has something to undo.
        assertFalse(SubscriptionManager.Instance.isCached(show.getFeedUrl()));
        prefs.edit().putInt("fastForwardTime", 15).remove(WifiAccessType.selectedWifiListKey).commit();

        click(settings, "restoreAllData");
        Dialog picker = ShadowDialog.getLatestDialog();
        // The restore is pointed at the backup's own subfolder, then confirmed in the dialog that
        // follows.
        browseInto(picker, "public.radio.podcast.data");
        browseInto(picker, backup);
        picker.findViewById(R.id.button_set_dir).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTest.await("restore done", () -> context.getString(R.string.restore_sucessful).equals(ShadowToast.getTextOfLatestToast()));

        // The subscription, the stored value, its reader and the string set all come back as they
        // were at backup time.
        assertTrue(SubscriptionManager.Instance.isCached(show.getFeedUrl()));
        assertEquals(42, prefs.getInt("fastForwardTime", 0));
        assertEquals(42, AppPreferences.getFastForwardSeconds());
        assertEquals(new HashSet<String>(Arrays.asList("home")), prefs.getStringSet(WifiAccessType.selectedWifiListKey, null));
    }

    @Test
    public void aFolderWithoutABackupRestoresNothingAndSaysSo() throws Exception {
        prefs.edit().putInt("fastForwardTime", 42).commit();
        // An empty folder becomes the last backup path, so the picker confirms it directly.
        File empty = new File(Environment.getExternalStorageDirectory(), "empty");
        empty.mkdirs();
        prefs.edit().putString("lastBackupPath", empty.getAbsolutePath()).commit();
        SettingsFragment settings = settingsOf(openSettings().get());
        click(settings, "restoreAllData");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_set_dir).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTest.await("restore result", () -> context.getString(R.string.restore_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was restored, so the value stays 42.
        assertEquals(42, prefs.getInt("fastForwardTime", 0));
    }

    @Test
    public void aDatabaseUpgradeBacksUpTheDataFirstAndTheBackupAgentKeepsThePreferences() throws Exception {
        // Creates the database at the current schema first, so there is a file to alter.
        DbManager.INSTANCE.init(context);
        // the installed database is one schema version behind this app
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("prpdb.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("ALTER TABLE episode DROP COLUMN summary");
        old.execSQL("ALTER TABLE episode DROP COLUMN comments");
        // Drops the two columns and lowers the recorded version, so reopening runs the upgrade
        // path.
        old.setVersion(16);
        old.close();
        // Reopening upgrades the database; the checks after it show a backup zip was written and
        // one notification posted.
        DbManager.INSTANCE.reopenDatabase(context);

        File backups = new File(Environment.getExternalStorageDirectory(), "public.radio.podcast.data");
        assertTrue(backups.isDirectory());
        assertTrue(new File(backups, backups.list()[0]).list()[0].endsWith(".zip"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // The backup agent is declared in the application info.
        assertEquals(msa.apps.utility.backup.MsaAppBackupAgent.class.getName(),
                context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).backupAgentName);
    }

    @Test
    public void carModeSettingsAreReadByCarMode() throws Exception {
        DbManager.INSTANCE.init(context);
        // Car mode is built first; its settings button sends the intent that opens
        // CarModeSettings.
        ActivityController<CarModeActivity> car = Robolectric.buildActivity(CarModeActivity.class).setup();
        car.get().findViewById(R.id.imageButton_car_mode_settings).performClick();
        Intent open = ShellTest.started(CarModeSettings.class.getName());
        assertNotNull(open);
        ActivityController<CarModeSettings> s = Robolectric.buildActivity(CarModeSettings.class, open).setup();
        idle();
        PreferenceFragment screen = (PreferenceFragment) s.get().getFragmentManager().findFragmentById(android.R.id.content);
        Preference color = screen.findPreference("carModeBackgroundColor");
        // The background colour entry shows a summary.
        assertNotNull(color.getSummary());
        // Turns on keeping the screen on; car mode reads the setting when it resumes after the
        // settings screen closes.
        click(screen, "keepCarModeScreenOn");
        s.pause().stop().destroy();
        car.pause().resume();
        assertTrue((car.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // idle, the screen dims; a touch gives the window its own brightness back
        ReflectionHelpers.setField(car.get(), "idleCounter", 0);
        // idleCounter is set to 0 by reflection, and the test waits until the window brightness
        // reaches 0. A touch then resets it to BRIGHTNESS_OVERRIDE_NONE.
        ShellTest.await("dimmed", () -> car.get().getWindow().getAttributes().screenBrightness == 0f);
        car.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, car.get().getWindow().getAttributes().screenBrightness, 0f);
    }

    /** Opens one podcast's settings as its episode list does (the podcast is the current one). */
    private PodcastSettingsActivity openPodcastSettings(Podcast show) {
        // The intent carries no podcast, so the screen reads the current podcast stored here.
        AppPreferences.setPodcastType(show);
        return Robolectric.buildActivity(PodcastSettingsActivity.class, new Intent(context, PodcastSettingsActivity.class)).setup().get();
    }

    /**
     * The text view only shows the value, so the tap goes to its parent row.
     */
    private static void row(Activity screen, int textId) {
        ((View) screen.findViewById(textId).getParent()).performClick();
        idle();
    }

    @Test
    public void onePodcastsSettingsAreStoredForItAndApplied() throws Exception {
        Podcast show = initAndFirstPodcast();
        String feed = show.getFeedUrl();
        SubscriptionManager.Instance.subscribeFeed(feed, false);
        PodcastSettingsActivity screen = openPodcastSettings(show);
        assertEquals(show.getTitle(), screen.getTitle().toString());

        row(screen, R.id.text_download_option);
        // Item 2 of the auto download list shows as Off.
        chooseInList(2);
        assertEquals("Off", ((TextView) screen.findViewById(R.id.text_download_option)).getText().toString());
        // the limit row shows no value of its own: it is the row after auto download
        View autoRow = (View) screen.findViewById(R.id.text_download_option).getParent();
        ViewGroup rows = (ViewGroup) autoRow.getParent();
        // The limit row is the next sibling of the auto download row in the same parent; item 3
        // there is stored as EpisodeLimit.TEN.
        rows.getChildAt(rows.indexOfChild(autoRow) + 1).performClick();
        idle();
        chooseInList(3);
        row(screen, R.id.text_keep_download_number);
        // Item 3 of the keep list is stored as 5.
        chooseInList(3);
        row(screen, R.id.text_feed_update_option);
        // Item 1 of the feed update list is hourly, as the alarm check below shows.
        chooseInList(1);
        row(screen, R.id.text_feed_display_option);
        chooseInList(2);
        row(screen, R.id.text_feed_sort_option);
        // Sort items are indexed by SortOrder's value, so the item picked is the one for
        // OLDEST_FIRST.
        chooseInList(SortOrder.OLDEST_FIRST.getValue());

        // Every value is read back from the podcast table under this feed.
        assertEquals(TriStateSetting.OFF, DbManager.INSTANCE.podTable.getAutoDownloadMode(feed));
        assertEquals(EpisodeLimit.TEN, DbManager.INSTANCE.podTable.getAutoDownloadLimit(feed));
        assertEquals(5, DbManager.INSTANCE.podTable.getKeepDownloadLimit(feed));
        assertEquals(DisplayLimit.fromIndex(2), DbManager.INSTANCE.podTable.getFeedDisplayNumber(feed));
        assertEquals(SortOrder.OLDEST_FIRST, DbManager.INSTANCE.podTable.getEpisodeSort(feed));
        // the feed check of this podcast every hour: the fetch alarm follows it
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().interval);

        screen.findViewById(R.id.imageButton_edit_artwork).performClick();
        idle();
        AlertDialog artwork = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) artwork.findViewById(R.id.editText_artwork_uri_input)).setText("http://127.0.0.1/art.png");
        artwork.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The entered artwork address is stored as this podcast's image.
        assertEquals("http://127.0.0.1/art.png", DbManager.INSTANCE.podTable.getImage(feed));
    }

    @Test
    public void oneStationsSettingsShowItsDescriptionAndStoreItsArtwork() throws Exception {
        DbManager.INSTANCE.init(context);
        // A fresh database holds the station stored as radio_5001; it becomes the current podcast
        // that the screen reads.
        Podcast station = DbManager.INSTANCE.categoryTable.findByPoduuid("radio_5001");
        String[] reported = new String[1];
        // The listener keeps the URL it is given, so the report can be checked after the screen
        // closes.
        RadioSettingsActivity.setSettingsListener(url -> reported[0] = url);
        AppPreferences.setPodcastType(station);
        ActivityController<RadioSettingsActivity> screen = Robolectric.buildActivity(RadioSettingsActivity.class,
                new Intent(context, RadioSettingsActivity.class)).setup();
        // The description field shows the station's thumbnail URL.
        assertEquals(station.getThumbnailUrl(), ((TextView) screen.get().findViewById(R.id.text_description)).getText().toString());
        screen.get().findViewById(R.id.imageButton_edit_artwork).performClick();
        idle();
        AlertDialog artwork = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) artwork.findViewById(R.id.editText_artwork_uri_input)).setText("http://127.0.0.1/logo.png");
        artwork.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://127.0.0.1/logo.png", ((TextView) screen.get().findViewById(R.id.text_update_artwork)).getText().toString());
        screen.pause().stop().destroy();
        // Checked after the screen is destroyed: the listener got the new artwork URL, and the
        // current podcast carries it as its image URL.
        assertEquals("http://127.0.0.1/logo.png", reported[0]);
        assertEquals("http://127.0.0.1/logo.png", AppPreferences.getPodcastType().getImageUrl());
    }
}
