/*
 * Base class for preference screens. While resumed, it is registered on the screen's
 * SharedPreferences and passes each changed key to updateSummary, which subclasses override.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

/**
 * Listens to the preferences while shown, so a summary follows each edit.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors the order in onResume, so no change callback
        // arrives while the fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummary(sharedPreferences, key);
    }

    /**
     * Empty by default. It is called for every key that changes in the shared preferences file,
     * including keys that do not appear on this screen.
     */
    public void updateSummary(SharedPreferences sharedPreferences, String key) {
    }
}
