/*
 * When clicked, reads the saved Wi-Fi selection and Wi-Fi access mode from shared preferences and
 * opens the fragment's Wi-Fi list screen with them.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import msa.app.downloader.WifiAccessType;

class DownloadModeClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    final SharedPreferences preferences;

    DownloadModeClickListener(SettingsFragment fragment, SharedPreferences preferences) {
        this.fragment=fragment;
        this.preferences=preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        // A missing key gives an empty set, and a missing mode falls back to code 0 before
        // fromCode maps it to a type.
        Set<String> selectedWifi = preferences.getStringSet(WifiAccessType.selectedWifiListKey, new HashSet<String>());
        int wifiAccessType = preferences.getInt(WifiAccessType.wifiAccessingTypeKey, 0);
        WifiAccessType type = WifiAccessType.fromCode(wifiAccessType);
        // Copied into an ArrayList because startWifiListActivity takes a list rather than a set.
        ArrayList<String> select = new ArrayList<String>(selectedWifi);
        fragment.startWifiListActivity(select, type);
        // Returning false leaves the click open to further default handling.
        return false;
    }
}
