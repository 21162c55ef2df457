/*
 * A preference click handler that opens the settings fragment's backup folder picker and reports
 * the click as consumed.
 */
package msa.apps.podcastplayer.app.preferences;

import android.preference.Preference;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment settings;

	PreferenceClickListener(SettingsFragment preferenceActivity) {
		settings = preferenceActivity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference arg0) {
		settings.showBackupFolderPicker(true);
		
		return true;
	}
}
