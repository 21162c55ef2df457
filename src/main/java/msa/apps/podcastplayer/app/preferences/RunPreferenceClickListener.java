/*
 * Passes a click on to the fragment's storage dialog, along with the stored preferences and the
 * preference given at construction rather than the clicked one.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

class RunPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    final SharedPreferences preferences;
    final Preference preference;

    RunPreferenceClickListener(SettingsFragment fragment, SharedPreferences preferences, Preference preference) {
        this.fragment=fragment;
        this.preferences=preferences;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        try
        {
            fragment.showStorageDialog(preferences, preference);
        }
        catch (Exception e)
        {
            // Failures are printed, and the click is still reported as handled.
            e.printStackTrace();
        }
        return true;
    }
}
