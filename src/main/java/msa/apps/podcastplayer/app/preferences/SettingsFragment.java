/*
 * Builds the settings screen from R.xml.prefs and keeps preference summaries in step with stored
 * values. onCreate writes XML defaults, fills each summary by calling onSharedPreferenceChanged
 * key by key, and attaches small listener classes that hold this fragment and call back into its
 * package-visible helpers such as showNumberPickerDialog and showBackupFolderPicker. Wi-Fi
 * selection is a round trip: startWifiListActivity launches WifiListActivity with request code
 * 1024, and onActivityResult passes the answer to saveWifiList, which commits it and refreshes the
 * summary. setDownloadLocation stores a new folder, then updates the download manager and moves
 * files from the old app subfolder to the new one.
 */
package msa.apps.podcastplayer.app.preferences;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.ViewGroup.LayoutParams;

import com.sydevex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import msa.app.downloader.WifiAccessType;
import msa.apps.podcastplayer.app.FileBrowserDialog;
import msa.apps.podcastplayer.app.WifiListActivity;
import msa.apps.podcastplayer.app.timepicker.BluetoothKeyMappingDialog;
import msa.apps.podcastplayer.app.timepicker.TimeDurationDialog;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ActionMapping;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.FileUtils;

public class SettingsFragment extends BasePreferenceFragment {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, the XML defaults are written only if this has not been done
        // before, so values the user already chose are kept.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs, false);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.prefs);

        // Summaries are otherwise set only when a value changes, so each listed key is pushed
        // through onSharedPreferenceChanged once to show its current value.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        onSharedPreferenceChanged(prefs, "nwTimeout");
        onSharedPreferenceChanged(prefs, "downloadLocation");
        onSharedPreferenceChanged(prefs, "whenipressskip");
        onSharedPreferenceChanged(prefs, "downloadlistdeleteoption");
        onSharedPreferenceChanged(prefs, "playlistDeleteOption");
        onSharedPreferenceChanged(prefs, "keepDownloadLimit");
        onSharedPreferenceChanged(prefs, "whenHeadsetDisconnected");
        onSharedPreferenceChanged(prefs, "whenlostaudiofocus");
        onSharedPreferenceChanged(prefs, "radioplayerSelection");
        onSharedPreferenceChanged(prefs, "carModeBackgroundColor");
        onSharedPreferenceChanged(prefs, "uiTheme");
        onSharedPreferenceChanged(prefs, "episodeListDeleteOption");
        onSharedPreferenceChanged(prefs, "globalCheckFeedUpdate");
        onSharedPreferenceChanged(prefs, "episodeClickAction");
        onSharedPreferenceChanged(prefs, "whenStorageQuotaReached");
        onSharedPreferenceChanged(prefs, "selectedWifiList");

        // app version
        Preference pf = findPreference("appversion");
        // Shows the package's versionName, or an empty summary if the lookup fails.
        pf.setSummary(getAppVersionName());

        // review app in the market
        pf = findPreference("reviewme");
        final String appPackageName = getString(R.string.app_market_url);
        // No click listener is set on this preference, so clicking it starts the ACTION_VIEW
        // intent for the market URL string.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
        pf.setIntent(intent);

        // changlog
        pf = findPreference("changlog");
        pf.setOnPreferenceClickListener(new ChangelogClickListener(this));

        // other apps
        pf = findPreference("otherapps");
        pf.setOnPreferenceClickListener(new AppsFromUsClickListener(this));

        // feedback
        pf = findPreference("feedback");
        pf.setOnPreferenceClickListener(new SupportEmailClickListener(this));

        // threshold for marking an episode as played
        Preference markAsPlayedPref = findPreference("markAsPlayedThreshold");
        // The stored threshold, 0 if unset, is formatted into the summary string;
        // MarkPlayedClickListener gets the same prefs and preference to change it.
        int playedthreshold = prefs.getInt(markAsPlayedPref.getKey(), 0);
        markAsPlayedPref.setSummary(String.format(
                getString(R.string.mark_episode_as_played_if_more_than_has_been_played),
                playedthreshold));
        markAsPlayedPref
                .setOnPreferenceClickListener(new MarkPlayedClickListener(this, prefs,
                        markAsPlayedPref));

        // change download location
        Preference downloadlocation = findPreference("downloadLocation");
        onSharedPreferenceChanged(prefs, "downloadLocation");
        downloadlocation.setOnPreferenceClickListener(new DownloadLocationClickListener(this));

        // download storage quota
        final Preference storageQuota = findPreference("downloadStorageQuota");
        // Float default 5.0 when unset; string concatenation renders it as "5.0GB".
        float quota = prefs.getFloat("downloadStorageQuota", 5.0f);
        storageQuota.setSummary(quota + "GB");
        storageQuota
                .setOnPreferenceClickListener(new StorageQuotaClickListener(this, prefs,
                        storageQuota));

        // widget transparency
        final SeekBarPreference widgetTransparencyPref = (SeekBarPreference) findPreference("widgetTransparency");
        // The cast requires the XML to declare widgetTransparency as a SeekBarPreference,
        // otherwise onCreate throws ClassCastException.
        widgetTransparencyPref
                .setOnPreferenceChangeListener(new WidgetTransparencyChangeListener(this));

        // tab layout with navigation
        final TwoStatePreference tabNav = (TwoStatePreference) findPreference("tabNavigation");
        tabNav.setOnPreferenceChangeListener(new TabNavigationChangeListener(this));

        // backup & restore
        Preference pref = findPreference("backupAllData");
        // Backup uses PreferenceClickListener, while restore uses RestoreBackupClickListener,
        // which calls showBackupFolderPicker(false).
        pref.setOnPreferenceClickListener(new PreferenceClickListener(this));

        pref = findPreference("restoreAllData");
        pref.setOnPreferenceClickListener(new RestoreBackupClickListener(this));

        // import and export OPML
        pref = findPreference("importExportOpml");
        pref.setOnPreferenceClickListener(new ImportExportClickListener(this));

        // fast forward time
        Preference fastForwardTimePref = findPreference("fastForwardTime");
        // Default 15 matches the picker default in FastForwardTimeClickListener, so summary and
        // dialog agree when unset; for example, unset gives "15" followed by the second unit
        // string.
        int seconds = prefs.getInt(fastForwardTimePref.getKey(), 15);
        fastForwardTimePref.setSummary(String.format("%d%s", seconds, getString(R.string.second)));
        fastForwardTimePref.setOnPreferenceClickListener(new FastForwardTimeClickListener(this,
                prefs, fastForwardTimePref));

        // fast rewind time
        Preference fastRewindTimePref = findPreference("fastRewindTime");
        // Same format for rewind, again defaulting to 15 like FastRewindTimeClickListener.
        seconds = prefs.getInt(fastRewindTimePref.getKey(), 15);
        fastRewindTimePref.setSummary(String.format("%d%s", seconds, getString(R.string.second)));
        fastRewindTimePref.setOnPreferenceClickListener(new FastRewindTimeClickListener(this,
                prefs, fastRewindTimePref));

        // sleep timer default time.
        Preference sleepTimePref = findPreference("sleepmodetimer");
        // The value reuses the seconds variable but is shown with the minute unit; unset gives 30,
        // matching SleepTimerClickListener, followed by a newline and the sleep-timer explanation.
        seconds = prefs.getInt(sleepTimePref.getKey(), 30);
        String minString = getString(R.string.min);
        String msg = getString(R.string.pref_sleep_mode_timer_summary);
        sleepTimePref.setSummary(String.format("%d%s\n%s", seconds, minString, msg));
        sleepTimePref.setOnPreferenceClickListener(new SleepTimerClickListener(this, prefs,
                sleepTimePref));

        // UI theme
        ListPreference uiTheme = (ListPreference) findPreference("uiTheme");
        uiTheme.setOnPreferenceChangeListener(new AppSettingsChangeListener(this));

        // feed update check
        ListPreference checkFeedUpdate = (ListPreference) findPreference("globalCheckFeedUpdate");
        checkFeedUpdate.setOnPreferenceChangeListener(new PlayerConfigChangeListener(this));

        // playback key mapping
        Preference bluetoothKeyMap = findPreference("bluetoothKeyMap");
        // The stored key-mapping JSON, or an empty string when unset, is loaded into ActionMapping
        // before setDialogSummary builds its description.
        ActionMapping.loadFromJson(prefs.getString(bluetoothKeyMap.getKey(), ""));
        setDialogSummary(bluetoothKeyMap);
        bluetoothKeyMap.setOnPreferenceClickListener(new RunPreferenceClickListener(this, prefs,
                bluetoothKeyMap));

        findPreference("selectedWifiList").setOnPreferenceClickListener(
                new DownloadModeClickListener(this, prefs));

    } // end of onCreate.

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the ringtone summary reflects a value
        // stored while the fragment was paused.
        updateRingtoneSummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // 1024 is the request code startWifiListActivity uses; a null intent, as when no
            // result data is returned, saves nothing.
            case 1024:
                if (intent == null) {
                    break;
                }

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A LinkedHashSet keeps the returned order and drops repeats, so ["Home",
                    // "Work", "Home"] becomes {Home, Work}.
                    Set<String> selectedWifi = new LinkedHashSet<String>();
                    ArrayList<String> l = extras
                            .getStringArrayList(WifiAccessType.selectedWifiListKey);
                    selectedWifi.addAll(l);

                    // The access type travels as its int code and is mapped back with fromCode; a
                    // missing extra reads as 0.
                    WifiAccessType accessType = WifiAccessType.fromCode(extras
                            .getInt(WifiAccessType.wifiAccessingTypeKey));
                    this.saveWifiList(accessType, selectedWifi);
                }
                break;
            default:
                // Other request codes go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Sends the current selection and the access type code to WifiListActivity; its answer arrives
     * in onActivityResult under request code 1024.
     */
    void startWifiListActivity(ArrayList<String> selectedWifi, WifiAccessType accessType) {
        Intent intent = new Intent(getActivity(), WifiListActivity.class);
        intent.putStringArrayListExtra(WifiAccessType.selectedWifiListKey, selectedWifi);
        intent.putExtra(WifiAccessType.wifiAccessingTypeKey, accessType.getCode());
        startActivityForResult(intent, 1024);
    }

    @SuppressWarnings("deprecation")
    public void saveWifiList(WifiAccessType accessType, Set<String> selectedWifi) {
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        Editor edit = prefs.edit();
        edit.putStringSet(WifiAccessType.selectedWifiListKey, selectedWifi);
        edit.putInt(WifiAccessType.wifiAccessingTypeKey, accessType.getCode());
        edit.commit();
        onSharedPreferenceChanged(prefs, "selectedWifiList");
    }

    @SuppressWarnings("deprecation")
    private String describeWifiList(SharedPreferences prefs, WifiAccessType accessType) {
        String result;
        Set<String> selectedWifi = prefs.getStringSet(WifiAccessType.selectedWifiListKey,
                new HashSet<String>());
        if (selectedWifi.isEmpty()) {
            if (WifiAccessType.Allowed == accessType) {
                result = getString(R.string.any_connected_wifi);
            } else {
                result = getString(R.string.none);
            }
        } else {
            result = selectedWifi.toString();
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    final void showNumberPickerDialog(SharedPreferences prefs, Preference pref, int unitId,
            int defaultValue, int subtitleId) {
        FragmentManager fm = getFragmentManager();
        TimeDurationDialog ddf = new TimeDurationDialog();
        int seconds = prefs.getInt(pref.getKey(), defaultValue);
        ddf.setDialogTitle(pref.getTitle());
        ddf.setValue(seconds);
        ddf.setUnit(getString(unitId));
        ddf.setListener(new UnitSummaryUpdater(this, prefs, pref, subtitleId, unitId));
        // Shown under the tag "fragment_dlg", the same tag showStorageDialog uses.
        ddf.show(fm, "fragment_dlg");
    }

    /**
     * Starts browsing at the stored lastBackupPath, or the external storage root when none is
     * stored; isBackup is passed to BackupCallback, which handles the chosen folder.
     */
    void showBackupFolderPicker(boolean isBackup) {
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        String lastBackupFolderPath = prefs.getString("lastBackupPath",
                Environment.getExternalStorageDirectory().getAbsolutePath());
        FileBrowserDialog selectDirectoryDialog = new FileBrowserDialog(getActivity(),
                lastBackupFolderPath, new BackupCallback(this, isBackup));
        selectDirectoryDialog.setShowSaveDirectory(false);
        selectDirectoryDialog.show();
        // Resized after show() to fill the screen; showRestoreFolderPicker follows the same steps.
        selectDirectoryDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    final void showRestoreFolderPicker() {
        // Unlike the backup picker, passes no start path and leaves the save-directory option at
        // the dialog's default; RestoreCallback handles the choice.
        FileBrowserDialog selectDirectoryDialog = new FileBrowserDialog(getActivity(), null,
                new RestoreCallback(this));
        selectDirectoryDialog.show();
        selectDirectoryDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    @SuppressWarnings("deprecation")
    public void setDownloadLocation(String fullPath) {
        try {
            final boolean isOnExternalStoragePath = isExternalStoragePath(fullPath);
            final SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
            // The old path must be read before the edit below overwrites it; when unset, it
            // defaults to the external storage root.
            final String oldsavepath = prefs.getString(
                    "downloadLocation", Environment
                            .getExternalStorageDirectory().getAbsolutePath());
            Editor edit = prefs.edit();
            edit.putString("downloadLocation", fullPath);
            edit.putBoolean("isOnExternalStorageDirectory",
                    isOnExternalStoragePath);
            // commit() writes synchronously, so the summary refresh on the next line reads the new
            // path.
            edit.commit();
            onSharedPreferenceChanged(prefs, "downloadLocation");
            // Settings and the download manager are updated before files move. Example: old "/a",
            // new "/b" moves "/a/SydeVex/" to "/b/SydeVex/".
            if (!oldsavepath.equals(fullPath)) {
                AppPreferences.setDownloadLocation(fullPath);
                AppPreferences.setOnExternalStorage(isOnExternalStoragePath);
                DownloadManager.INSTANCE.refreshDirectory();
                String sourceDir = oldsavepath + File.separator + "SydeVex/";
                String destDir = fullPath + File.separator + "SydeVex/";
                FileUtils.moveFilesAsync(sourceDir, destDir, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain prefix test against the external storage root's absolute path; null gives false, so
     * a null folder is stored as not external.
     */
    private boolean isExternalStoragePath(String path) {
        if (path == null) {
            return false;
        }
        final String externalRootPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        return path.startsWith(externalRootPath);
    }

    @SuppressWarnings("deprecation")
    void showStorageDialog(SharedPreferences prefs, Preference pref) {
        FragmentManager fm = getFragmentManager();
        BluetoothKeyMappingDialog rdf = new BluetoothKeyMappingDialog();
        rdf.setListener(new PathPreferenceCallback(this, prefs, pref));
        rdf.show(fm, "fragment_dlg");
    }

    /**
     * Sets the summary to the text BluetoothKeyMappingDialog builds from the activity context.
     */
    void setDialogSummary(Preference dlgPref) {
        String summary = BluetoothKeyMappingDialog.describeKeyMapping(getActivity());
        dlgPref.setSummary(summary);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);

        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            if (pref.getKey().equals("nwTimeout")) {
                // List summaries use getEntry, the display label of the selected value, with an
                // optional prefix; nwTimeout prefixes the timeout summary string.
                pref.setSummary(getString(R.string.pref_timeout_summary) + listPref.getEntry());
            } else if (pref.getKey().equals("keepDownloadLimit")) {
                pref.setSummary(listPref.getEntry());
            } else if (pref.getKey().equals("whenipressskip")) {
                pref.setSummary(getString(R.string.action_) + listPref.getEntry());
            } else if (pref.getKey().equals("downloadlistdeleteoption")) {
                pref.setSummary(getString(R.string.action_) + listPref.getEntry());
            } else if (pref.getKey().equals("playlistDeleteOption")) {
                pref.setSummary(getString(R.string.action_) + listPref.getEntry());
            } else if (pref.getKey().equals("whenHeadsetDisconnected")) {
                pref.setSummary(getString(R.string.action_) + listPref.getEntry());
            } else if (pref.getKey().equals("whenlostaudiofocus")) {
                pref.setSummary(listPref.getEntry());
            } else if (pref.getKey().equals("radioplayerSelection")) {
                // Appends fixed English advice to the selected entry.
                pref.setSummary(listPref.getEntry()
                        + ". Use ExoPlayer if the default Mediaplayer fails to play the live radio.");
            } else if (pref.getKey().equals("carModeBackgroundColor")) {
                pref.setSummary(listPref.getEntry());
            } else if (pref.getKey().equals("uiTheme")) {
                pref.setSummary(listPref.getEntry());
            } else if (pref.getKey().equals("episodeListDeleteOption")) {
                pref.setSummary(getString(R.string.action_) + listPref.getEntry());
            } else if (pref.getKey().equals("globalCheckFeedUpdate")) {
                pref.setSummary(listPref.getEntry());
            } else if (pref.getKey().equals("episodeClickAction")) {
                pref.setSummary(getString(R.string.action_) + listPref.getEntry());
            } else if (pref.getKey().equals("whenStorageQuotaReached")) {
                pref.setSummary(getString(R.string.action_) + listPref.getEntry());
            }
        } else if (pref instanceof Preference) {
            // A restore clears all preferences, which reports a null key; findPreference(null)
            // gives the screen itself, whose key is null too.
            if ("downloadLocation".equals(key)) {
                final String externalRootPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                // Read through the preference's own SharedPreferences, defaulting to the external
                // storage root.
                String savepath = pref.getSharedPreferences().getString("downloadLocation",
                        externalRootPath);
                // The summary shows the stored folder plus the app subfolder: "/a" becomes
                // "/a/SydeVex/".
                savepath += File.separator + "SydeVex/";
                // The download location label string comes first, then the path.
                StringBuilder sb = new StringBuilder(getString(R.string.pref_downloadLocation));
                sb.append(savepath);
                pref.setSummary(sb.toString());
            } else if ("selectedWifiList".equals(key)) {
                // An unset access type reads as code 0.
                WifiAccessType accessType = WifiAccessType.fromCode(sharedPreferences.getInt(
                        WifiAccessType.wifiAccessingTypeKey, 0));
                // The prefix says whether the list is allowed or blocked; describeWifiList
                // supplies the list text or its empty-case wording.
                if (accessType == WifiAccessType.Allowed) {
                    pref.setSummary(getString(R.string.allowed_wifi_)
                            + describeWifiList(sharedPreferences, accessType));
                } else {
                    pref.setSummary(getString(R.string.blocked_wifi_)
                            + describeWifiList(sharedPreferences, accessType));
                }
            }
        }
    }

    /**
     * Looks up this package's versionName through PackageManager; if the package is not found, the
     * error is printed and an empty string is returned.
     */
    public String getAppVersionName() {
        String appVersion = "";
        try {
            appVersion = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Shows none when no ringtone is stored or it cannot be resolved, otherwise the title
     * RingtoneManager gives for the stored URI. Always returns true.
     */
    private boolean updateRingtoneSummary() {
        // new episode ringtone
        Preference pref = findPreference("newEpisodeRingtone");
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        String defaultRingtone = prefs.getString(pref.getKey(), "");
        Uri ringtoneUri = Uri.parse(defaultRingtone);
        if (ringtoneUri.toString().equals("")) {
            pref.setSummary(R.string.none);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
            if (ringtone == null) {
                pref.setSummary(R.string.none);
            } else {
                pref.setSummary(ringtone.getTitle(getActivity()));
            }
        }
        return true;
    }
}
