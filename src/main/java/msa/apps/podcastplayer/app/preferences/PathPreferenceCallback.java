/*
 * Saves a changed key-map string under its preference's key, then asks the fragment to refresh
 * that preference's summary.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import msa.apps.podcastplayer.app.timepicker.BluetoothKeyMapListener;

class PathPreferenceCallback implements BluetoothKeyMapListener {
    final SettingsFragment fragment;
    final SharedPreferences preferences;
    final Preference preference;

    PathPreferenceCallback(SettingsFragment fragment, SharedPreferences preferences, Preference preference) {
        this.fragment=fragment;
        this.preferences=preferences;
        this.preference=preference;
    }

    @Override
    public void onKeyMapChanged(String value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(preference.getKey(), value);
        // Committed before the summary refresh, so the new value is already stored when
        // setDialogSummary runs.
        editor.commit();
        fragment.setDialogSummary(preference);
    }
}
