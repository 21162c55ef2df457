/*
 * Opens the fragment's number picker for the sleep timer in minutes, defaulting to 30 as
 * onCreate's summary does, and passes the sleep-timer summary string as the subtitle id.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.sydevex.app.R;

class SleepTimerClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference pref) {
        try {
            fragment.showNumberPickerDialog(prefs, preference,
                    R.string.min, 30, R.string.pref_sleep_mode_timer_summary);
        } catch (Exception e) {
            // Failures are only printed; the click is still reported handled by returning true.
            e.printStackTrace();
        }
        return true;
    }

    final SettingsFragment fragment;
    final SharedPreferences prefs;
    final Preference preference;

    SleepTimerClickListener(SettingsFragment fragment, SharedPreferences prefs,
            Preference preference) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.preference = preference;
    }
}
