/*
 * On click, opens a duration dialog for editing the stored played-threshold value, shown with a %
 * unit. The chosen value comes back through MarkPlayedCallback, which writes it and updates the
 * summary.
 */
package msa.apps.podcastplayer.app.preferences;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.preference.Preference;

import msa.apps.podcastplayer.app.timepicker.TimeDurationDialog;

class MarkPlayedClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    final SharedPreferences preferences;
    final Preference preference;

    MarkPlayedClickListener(SettingsFragment fragment, SharedPreferences preferences, Preference preference) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        try
        {
            FragmentManager fm = fragment.getFragmentManager();
            TimeDurationDialog editNameDialog = new TimeDurationDialog();
            // Read with the clicked preference's key, defaulting to 0 when nothing has been stored
            // yet.
            int value = preferences.getInt(p.getKey(), 0);
            editNameDialog.setDialogTitle(p.getTitle());
            editNameDialog.setValue(value);
            editNameDialog.setUnit("%");
            // The clicked preference goes to the callback, so the callback writes under that same
            // key.
            editNameDialog.setListener(new MarkPlayedCallback(this, p));
            editNameDialog.show(fm, "fragment_dlg");
        } catch (Exception e)
        {
            // A failure while building or showing the dialog is only printed, and the click still
            // counts as handled.
            e.printStackTrace();
        }
        // True marks the click as handled.
        return true;
    }
}
