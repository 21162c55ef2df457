/*
 * Activity that shows the car-mode preferences fragment in the content area.
 */
package msa.apps.podcastplayer.app.preferences;

import android.os.Bundle;

import msa.apps.podcastplayer.app.BaseThemeActivity;

/**
 * The car-mode settings screen: hosts CarModePreferencesFragment on R.xml.prefs_car_mode.
 */
public class CarModeSettings extends BaseThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the FragmentManager has already restored the fragment.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CarModePreferencesFragment()).commit();
    }
}
