/*
 * Builds the car-mode preference screen from its XML and keeps the background-colour list showing
 * its chosen entry as its summary.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.sydevex.app.R;

public class CarModePreferencesFragment extends BasePreferenceFragment 
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Runs before inflation; with readAgain false the XML defaults are written only if they
		// were never applied before.
		PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_car_mode, false);
				
		addPreferencesFromResource(R.xml.prefs_car_mode);

		updateSummary(getPreferenceScreen().getSharedPreferences(), "carModeBackgroundColor");
	}
	
	@Override
	public void updateSummary(SharedPreferences ss, String key) {
		Preference pref = findPreference(key);
		// Null or non-list preferences are skipped, and only the colour list gets the label of its
		// current entry as its summary.
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			if (pref.getKey().equals("carModeBackgroundColor"))
				pref.setSummary(listPref.getEntry());
		}
	}
}
