/*
 * Opens the fragment's number picker for the fast-forward preference, in seconds with a default of
 * 15, the same default onCreate uses for this summary.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.sydevex.app.R;

class FastForwardTimeClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference pref) {
        try {
            // Reads and updates the prefs and preference captured at construction rather than the
            // pref argument; subtitle id 0 is passed on as given.
            fragment.showNumberPickerDialog(prefs, preference,
                    R.string.second, 15, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    final SettingsFragment fragment;
    final SharedPreferences prefs;
    final Preference preference;

    FastForwardTimeClickListener(SettingsFragment fragment, SharedPreferences prefs,
            Preference preference) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.preference = preference;
    }
}
