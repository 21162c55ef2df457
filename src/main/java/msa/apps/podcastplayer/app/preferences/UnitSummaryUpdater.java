/*
 * Saves an integer picked in a duration dialog under its preference's key, then sets a summary
 * showing the value followed by a unit string, with an optional subtitle on a second line.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import msa.apps.podcastplayer.app.timepicker.TimeDurationListener;

class UnitSummaryUpdater implements TimeDurationListener {
    final SettingsFragment fragment;
    final SharedPreferences preferences;
    final Preference preference;
    /**
     * A string resource id for the second summary line. 0 or less means there is no subtitle.
     */
    final int subtitleRes;
    final int unitRes;

    UnitSummaryUpdater(SettingsFragment fragment, SharedPreferences preferences, Preference preference, int subtitle, int unit) {
        this.fragment=fragment;
        this.preferences=preferences;
        this.preference=preference;
        subtitleRes=subtitle;
        unitRes=unit;
    }

    @Override
    public void onValueSet(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preference.getKey(), value);
        // Committed before the summary is rewritten.
        editor.commit();
        // For example, value 30 with the unit " min" gives "30 min", followed by a newline and the
        // subtitle when subtitleRes is positive.
        if (subtitleRes > 0)
            preference.setSummary(String.format("%d%s\n%s", value, fragment.getString(unitRes),fragment.getString(subtitleRes)));
        else preference.setSummary(String.format("%d%s", value, fragment.getString(unitRes)));
    }
}
