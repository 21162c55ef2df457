/*
 * Opens the full changelog, read from the raw changelog resource, when its preference is clicked,
 * using the settings fragment's activity as context.
 */
package msa.apps.podcastplayer.app.preferences;

import android.preference.Preference;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.ChangeLog;

class ChangelogClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    ChangelogClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        try {
            ChangeLog cl = new ChangeLog(fragment.getActivity(), R.raw.changelog);
            cl.showFullChangeLog();
        } catch (Exception e) {
            // Any failure is only printed; the click still counts as handled.
            e.printStackTrace();
        }

        return true;
    }
}
