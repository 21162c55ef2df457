/*
 * Drives the app shell through whole launches via LaunchTest.launch, then acts as the user or the
 * system would: clicks, back presses, delivered intents, permission results and service starts.
 * The static helpers are shared by other tests. await polls a condition while idling the main
 * looper, started consumes the queue of started activities, dialogTitled finds a showing dialog,
 * and shows searches an activity's text. Start-up behaviour depends on default shared preferences
 * (stored version, run count, download location), which tests seed through setPref before
 * launching.
 */
package com.sydevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import msa.apps.podcastplayer.alarm.RadioAlarmHelper;
import msa.apps.podcastplayer.app.DownloadListFragment;
import msa.apps.podcastplayer.app.PlaylistFragment;
import msa.apps.podcastplayer.app.PodcastCategoryFragment;
import msa.apps.podcastplayer.app.RadioPlayerFragment;
import msa.apps.podcastplayer.app.TipBrowserActivity;
import msa.apps.podcastplayer.app.ServedPodcast;
import msa.apps.podcastplayer.app.service.DBUpdateService;
import msa.apps.podcastplayer.app.service.FileMonitorService;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The app shell from its start: navigation, help, storage check, changelog and rating, licence and ads, migrate. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test is a fresh install: the singletons a previous test left in this JVM are dropped. */
    @Before
    public void freshProcess() throws Exception {
        // The static export path is cleared as well, because one test leaves it set.
        ServedPodcast.freshInstall();
        MigrateActivity.exportPath = null;
    }

    public static void idle() {
        // Runs every task queued on the main looper; work that background threads post later needs
        // another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls (50 ms + main looper) until the condition holds, at most 15 s. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void await(String what, Condition condition) throws Exception {
        // Polls 300 rounds of 50 ms, 15 s in all, idling first so that results posted from
        // background threads are seen.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.holds())
                return;
            Thread.sleep(50);
        }
        // AssertionError fails the test with the description of what never happened.
        throw new AssertionError("timed out: " + what);
    }

    /** The next started activity whose class or action matches, skipping others. */
    public static Intent started(String classOrAction) {
        Intent next;
        // Each call consumes the queue, so activities skipped on the way are lost to later calls.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // && binds before ||, so an intent with no component is matched only by its action.
            if (classOrAction.equals(next.getAction())
                    || next.getComponent() != null && classOrAction.equals(next.getComponent().getClassName()))
                return next;
        }
        return null;
    }

    static Fragment shownView(Activity main) {
        idle();
        // Idles first so a pending fragment transaction is committed before the lookup.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.view_area);
    }

    static boolean shows(Activity activity, String text) {
        // Only text in the activity's own window counts; a dialog's separate window is not
        // searched.
        return LaunchTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>()).contains(text);
    }

    public static Dialog dialogTitled(String title) {
        // Only a dialog that is still showing can match; String.valueOf turns a null title into
        // "null".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())))
                return d;
        }
        return null;
    }

    private void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Integers are stored as ints and everything else is cast to String, so any other type
        // throws ClassCastException.
        if (value instanceof Integer)
            e.putInt(key, (Integer) value);
        else
            e.putString(key, (String) value);
        // commit writes synchronously, so the next launch reads the value.
        e.commit();
    }

    @Test
    public void startupInitialisesTheDatabaseSchedulesFeedChecksAndStartsTheServices() throws Exception {
        LaunchTest.launch();
        ArrayList<String> services = new ArrayList<String>();
        Intent service;
        // Drains every started service and records its component name.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            services.add(String.valueOf(service.getComponent()));
        assertTrue(services.toString(), services.contains(new android.content.ComponentName(context, FileMonitorService.class).toString()));
        assertTrue(services.toString(), services.contains(new android.content.ComponentName(context, MsaDownloaderService.class).toString()));
        assertTrue(services.toString(), services.contains(new android.content.ComponentName(context, DBUpdateService.class).toString()));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The earliest scheduled alarm must repeat every three hours.
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().interval);
        // first run: the catalogue is seeded
        assertNotNull(DbManager.INSTANCE.categoryTable.findByPoduuid("pod_1001"));
    }

    @Test
    public void drawerTabsAndBackKeyNavigateTheTopLevelViews() throws Exception {
        // a returning user: the drawer is not opened for a changelog (its slide never settles here)
        setPref("PREFS_VERSION_KEY", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        Activity main = LaunchTest.launch();
        assertTrue(shownView(main) instanceof PodcastCategoryFragment);
        main.findViewById(R.id.menu_nav_downloads).performClick();
        assertTrue(shownView(main) instanceof DownloadListFragment);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        // Downloads is the third tab (index 2); the fourth opens the playlist.
        assertTrue(tabs.getChildAt(2).isSelected());
        tabs.getChildAt(3).performClick();
        assertTrue(shownView(main) instanceof PlaylistFragment);
        assertTrue(tabs.getChildAt(3).isSelected());

        // Back walks the views in reverse: playlist, then downloads, then subscriptions.
        main.onBackPressed();
        assertTrue(shownView(main) instanceof DownloadListFragment);
        main.onBackPressed();
        assertTrue(shownView(main) instanceof PodcastCategoryFragment);
        // At the top level the first back press only shows a toast, and the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theIntentsTheAppSendsOpenTheirViews() throws Exception {
        Activity main = LaunchTest.launch();
        Intent intent = new Intent(context, SydeVexActivity.class);
        // Each action is set on a fresh copy of the base intent.
        deliver(main, new Intent(intent).setAction("msa.app.action.view_download"));
        assertTrue(shownView(main) instanceof DownloadListFragment);
        deliver(main, new Intent(intent).setAction("msa.app.action.view_playlist"));
        assertTrue(shownView(main) instanceof PlaylistFragment);
        deliver(main, new Intent(intent).setAction("msa.app.action.view_subscriptions"));
        assertTrue(shownView(main) instanceof PodcastCategoryFragment);
        // nothing plays: the user is told so
        deliver(main, new Intent(intent).setAction("msa.playback.action.now_playing"));
        idle();
        assertTrue(shows(main, context.getString(R.string.there_is_no_show_playing_now)));
        // the radio alarm opens the station it was set for
        Podcast station = DbManager.INSTANCE.categoryTable.findByPoduuid("radio_5001");
        // The station is saved into the default preferences, where the alarm action reads it.
        RadioAlarmHelper.Instance.saveStation(station, PreferenceManager.getDefaultSharedPreferences(context));
        deliver(main, new Intent(intent).setAction("msa.app.action.start_radio_alarm"));
        assertTrue(shownView(main) instanceof RadioPlayerFragment);
        // Opening the station also makes it the current podcast type.
        assertEquals(station.getTitle(), AppPreferences.getPodcastType().getTitle());
    }

    /** Hands an intent to the running main screen (it is singleTop), as the system does. */
    private static void deliver(Activity main, Intent intent) {
        // The call goes through reflection because onNewIntent is protected in Activity.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onNewIntent", ClassParameter.from(Intent.class, intent));
    }

    @Test
    public void helpOpensTheTipsPage() throws Exception {
        Activity main = LaunchTest.launch();
        main.findViewById(R.id.menu_help).performClick();
        // started skips past other activities the launch opened, such as the migrate screen.
        Intent help = started(TipBrowserActivity.class.getName());
        assertNotNull(help);
        Activity tips = Robolectric.buildActivity(TipBrowserActivity.class, help).setup().get();
        assertEquals(context.getString(R.string.faqs), tips.getTitle().toString());
        WebView page = (WebView) tips.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/tips.html", shadowOf(page).getLastLoadedUrl());
        // The "\\A" delimiter makes next() return the whole asset as one token.
        String html = new Scanner(context.getAssets().open("tips.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<li>"));
    }

    @Test
    public void storagePermissionIsAskedAndTheDownloadFolderChecked() throws Exception {
        Activity main = LaunchTest.launch();
        // The launch asks for write storage; the test answers granted, as the system dialog would.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hasExtStoragePermission", false));
        // the file monitor that the start-up started makes the download folder (the test runs it, as the system would);
        // from then on the check at start finds the folder writable and marks it checked
        Intent monitor;
        // Pops started services until the file monitor's turns up; if none does, monitor ends as
        // null.
        while ((monitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !new android.content.ComponentName(context, FileMonitorService.class).equals(monitor.getComponent())) ;
        Robolectric.buildService(FileMonitorService.class, monitor).create().startCommand(0, 1);
        File folder = new File(AppPreferences.getDownloadLocation(), "SydeVex");
        // The folder is made in the background after the start command.
        await("download folder made", folder::isDirectory);
        main.finish();
        // A second launch runs the start-up check against the folder that now exists.
        LaunchTest.launch();
        await("download folder validated",
                () -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isDownloadLocationValidated", false));
        assertTrue(AppPreferences.getDownloadLocationValidated());
    }

    @Test
    public void anUnwritableDownloadFolderIsReportedAtStart() throws Exception {
        // Writes a plain file where a folder is expected, so the location cannot hold downloads.
        File notAFolder = new File(context.getExternalFilesDir(null), "file");
        Files.write(notAFolder.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        setPref("downloadLocation", notAFolder.getAbsolutePath());
        Activity main = LaunchTest.launch();
        String title = context.getString(R.string.download_location);
        // The check runs in the background, so the test waits for the dialog.
        await("error dialog", () -> dialogTitled(title) != null);
        assertEquals(context.getString(R.string.the_download_location_is_not_accessable_please_go_to_settings_and_reset_the_download_location_),
                shadowOf((AlertDialog) dialogTitled(title)).getMessage().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isDownloadLocationValidated", false));
        main.finish();
    }

    @Test
    public void theChangelogShowsOnANewVersionAndTheRatePromptAfterTenRuns() throws Exception {
        // A stored version of "0.9" differs from the installed one, so the changelog shows; a
        // runCount of 10 brings up the rating prompt.
        setPref("PREFS_VERSION_KEY", "0.9");
        setPref("runCount", 10);
        LaunchTest.launch();
        String changelog = context.getString(R.string.changelog_title);
        await("changelog dialog", () -> dialogTitled(changelog) != null);
        ((AlertDialog) dialogTitled(changelog)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_VERSION_KEY", null));

        // The rating prompt is looked for only after the changelog is dismissed.
        AlertDialog rate = (AlertDialog) dialogTitled("Write a review");
        assertNotNull(rate);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = started(Intent.ACTION_VIEW);
        assertEquals(context.getString(R.string.app_market_url), store.getDataString());
        // Rating sets runCount to 100, and the next launch shows no prompt.
        assertEquals(100, PreferenceManager.getDefaultSharedPreferences(context).getInt("runCount", 0));

        // the next start: same version, no changelog; rated: no prompt
        ShadowDialog.reset();
        LaunchTest.launch();
        // Sleeping before the idle gives background start-up work time to post any dialog.
        Thread.sleep(300);
        idle();
        assertNull(dialogTitled(changelog));
        assertNull(dialogTitled("Write a review"));
    }

    @Test
    public void laterBringsTheRatePromptBackAfterMoreRuns() throws Exception {
        setPref("runCount", 10);
        LaunchTest.launch();
        ((AlertDialog) dialogTitled("Write a review")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Later sets runCount to -100; the next launch adds one, giving -99, far from the 10 that
        // brought the prompt up.
        assertEquals(-100, PreferenceManager.getDefaultSharedPreferences(context).getInt("runCount", 0));
        ShadowDialog.reset();
        LaunchTest.launch();
        assertNull(dialogTitled("Write a review"));
        assertEquals(-99, PreferenceManager.getDefaultSharedPreferences(context).getInt("runCount", 0));
    }

    @Test
    public void unlicensedTheMainScreenShowsTheBannerAndARemoveAdsEntryThatDoesNotPurchase() throws Exception {
        SydeVexActivity main = (SydeVexActivity) LaunchTest.launch();
        idle();
        View ad = main.findViewById(R.id.adView);
        assertNotNull(ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // the ads library finds its AdActivity in the manifest, so the banner shows no error text
        List<String> adTexts = LaunchTest.texts(ad, new ArrayList<String>());
        // The banner's texts are the message, so a failure shows what it displayed.
        assertFalse(adTexts.toString(), adTexts.toString().contains("Missing AdActivity"));
        View removeAds = main.findViewById(R.id.menu_remove_ad);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        // refreshLicense reports no licence, so the unlicensed path is the one tested.
        assertFalse(main.refreshLicense());

        // The click buys nothing: the app stays unlicensed, and both the banner and the entry
        // remain visible.
        removeAds.performClick();
        idle();
        assertFalse(main.isLicensed());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_remove_ad).getVisibility());
    }

    @Test
    public void migrateExportsTheSubscriptionsAsOpmlAndKeepUsingNeverAsksAgain() throws Exception {
        LaunchTest.launch();
        Intent migrate = started(MigrateActivity.class.getName());
        assertNotNull("the migrate screen opens at start", migrate);
        // Subscribes one catalogue feed so the export has an entry, whose title is checked below.
        SubscriptionManager.Instance.subscribeFeed("pod_1001", false);

        Activity screen = Robolectric.buildActivity(MigrateActivity.class, migrate).setup().get();
        // The export controls stay hidden until the migrate button is pressed.
        assertEquals(View.GONE, screen.findViewById(R.id.migrate_layout).getVisibility());
        screen.findViewById(R.id.button_migrate).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.migrate_layout).getVisibility());
        screen.findViewById(R.id.button_export).performClick();
        TextView where = (TextView) screen.findViewById(R.id.textView_import);
        // The export runs in the background; the text shows the .opml name when it is done, and
        // exportPath then names the file.
        await("export done", () -> where.getText().toString().contains(".opml"));
        String opml = new String(Files.readAllBytes(new File(MigrateActivity.exportPath).toPath()), StandardCharsets.UTF_8);
        assertTrue(opml, opml.contains("<opml"));
        assertTrue(opml, opml.contains("Morning News Briefing"));

        screen.findViewById(R.id.button_pr).performClick();
        Intent other = started(Intent.ACTION_VIEW);
        // The other button opens a view intent whose data names the other app's package.
        assertTrue(other.getDataString(), other.getDataString().contains("com.itunestoppodcastplayer.app"));

        screen.findViewById(R.id.button_keep_use).performClick();
        // Keep-using finishes the screen, and that choice is remembered.
        assertTrue(screen.isFinishing());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        LaunchTest.launch();
        // A null result means the next launch did not open the migrate screen.
        assertNull("asked again", started(MigrateActivity.class.getName()));
    }

    @Test
    public void anExportThatCannotBeWrittenIsNotReportedAsDone() throws Exception {
        LaunchTest.launch();
        Activity screen = Robolectric.buildActivity(MigrateActivity.class, started(MigrateActivity.class.getName())).setup().get();
        // a folder holds the export file's name
        new File(Environment.getExternalStorageDirectory(), "public_radio_podcast_to_podcast_republic.opml").mkdirs();
        TextView where = (TextView) screen.findViewById(R.id.textView_import);
        String before = where.getText().toString();
        // A non-null exportPath lets the await below see the export finish, when the path goes
        // back to null.
        MigrateActivity.exportPath = "";
        screen.findViewById(R.id.button_migrate).performClick();
        screen.findViewById(R.id.button_export).performClick();
        await("export finished", () -> MigrateActivity.exportPath == null);
        // A failed write leaves the text as it was and shows no completion message.
        assertEquals(before, where.getText().toString());
        assertFalse(shows(screen, context.getString(R.string.export_completed)));
    }
}
