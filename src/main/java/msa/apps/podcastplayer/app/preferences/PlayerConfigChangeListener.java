/*
 * Applies a new feed-refresh period. It parses the chosen hour count, stores it as the feed update
 * interval, then reschedules fetching using the global interval reported by the subscription
 * manager.
 */
package msa.apps.podcastplayer.app.preferences;

import android.preference.Preference;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.model.RefreshInterval;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.app.service.FetchScheduler;

class PlayerConfigChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    PlayerConfigChangeListener(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        try
        {
            // The value arrives as a String. For example, "6" becomes 6 and
            // RefreshInterval.fromHours maps it to an interval.
            int fetchHour = Integer.valueOf((String) newValue);
            AppPreferences.setFeedUpdateInterval(RefreshInterval.fromHours(fetchHour));
            RefreshInterval interval = SubscriptionManager.Instance.getGlobalRefreshInterval();
            // Uses the application context rather than the activity.
            FetchScheduler.reschedule(fragment.getActivity().getApplicationContext(), interval);
        } catch (Exception e) {
            // Parse and scheduling errors are only printed, and true is still returned, so the
            // preference keeps the new value.
            e.printStackTrace();
        }
        return true;
    }
}
