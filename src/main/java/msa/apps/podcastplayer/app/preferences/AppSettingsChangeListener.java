/*
 * Flags the app settings as changed whenever an attached preference changes, and always accepts
 * the new value.
 */
package msa.apps.podcastplayer.app.preferences;

import android.preference.Preference;

class AppSettingsChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    AppSettingsChangeListener(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The flag is static, so other code can see it without a reference to this listener.
        APPSettings.settingsChanged = true;
        return true;
    }
}
