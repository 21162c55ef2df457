/*
 * Activity that shows the main settings fragment. It also carries a static change flag and a
 * static reload helper that other code can use without the activity running.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.Context;
import android.os.Bundle;

import com.sydevex.app.R;

import msa.apps.podcastplayer.app.BaseThemeActivity;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * The settings screen: hosts SettingsFragment on R.xml.prefs.
 */
public class APPSettings extends BaseThemeActivity {
    /** Raised when the theme or the tab navigation was changed. */
    public static boolean settingsChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a recreation the FragmentManager
        // restores the existing fragment, and replacing it again would build a second instance.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    /** Reads every stored setting again, e.g. after a restore replaced them. */
    public static void loadSettings(Context context) {
        AppPreferences.loadPreferenceDefaults(R.xml.prefs, context);
    }
}
