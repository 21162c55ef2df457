/*
 * Starts the OPML import/export activity when its preference is clicked, first setting the stored
 * first-run flag to false.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.Intent;
import android.preference.Preference;

import msa.apps.podcastplayer.app.OPMLImportExportActivity;
import msa.apps.podcastplayer.settings.AppPreferences;

class ImportExportClickListener implements android.preference.Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            AppPreferences.setFirstRunDone(false);
            // Built on the activity's application context and launched through the fragment; a
            // failure is printed and the click is still reported handled.
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(),
                    OPMLImportExportActivity.class);
            fragment.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    final SettingsFragment fragment;

    ImportExportClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
