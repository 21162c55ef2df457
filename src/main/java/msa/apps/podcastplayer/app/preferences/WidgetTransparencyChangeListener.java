/*
 * Sends a new widget transparency value to UpdateWidgetService by starting it with the value as an
 * extra, and always accepts the change.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.Intent;
import android.preference.Preference;

import msa.apps.podcastplayer.app.service.UpdateWidgetService;

class WidgetTransparencyChangeListener  implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    WidgetTransparencyChangeListener(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Intent i = new Intent(fragment.getActivity(),UpdateWidgetService.class);
        // The cast requires the preference to supply an Integer, or it throws here.
        int diff = (Integer) newValue;
        i.putExtra("widgeBackgroundTrans", diff);
        fragment.getActivity().startService(i);
        // True lets the preference store the new value.
        return true;
    }
}
