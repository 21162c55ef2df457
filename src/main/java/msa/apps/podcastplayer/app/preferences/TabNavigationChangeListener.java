/*
 * Preference change listener that only raises APPSettings.settingsChanged and never rejects a
 * value, whichever preference it is attached to.
 */
package msa.apps.podcastplayer.app.preferences;

import android.preference.Preference;

class TabNavigationChangeListener implements Preference.OnPreferenceChangeListener {
	
	final SettingsFragment settings;

	TabNavigationChangeListener(SettingsFragment fragment) {
		settings = fragment;
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Flags a change for any key; returning true lets Android store the new value.
		APPSettings.settingsChanged = true;
        return true;
	}
}
