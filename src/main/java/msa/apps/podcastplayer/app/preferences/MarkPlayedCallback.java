/*
 * Takes the percentage picked in the duration dialog, saves it under the clicked preference's key,
 * and rewrites the summary of the preference held by the click listener.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.sydevex.app.R;

import msa.apps.podcastplayer.app.timepicker.TimeDurationListener;

class MarkPlayedCallback implements TimeDurationListener
{
    final MarkPlayedClickListener owner;
    final Preference preference;

     MarkPlayedCallback(MarkPlayedClickListener owner, Preference preference)
    {
        this.owner=owner;
        this.preference=preference;
    }

    @Override
    public void onValueSet(int value)
    {
        SharedPreferences.Editor editor = owner.preferences.edit();
        editor.putInt(preference.getKey(), value);
        // commit writes synchronously, so the value is stored before the summary changes.
        editor.commit();
        // The resource string is a format pattern with the chosen value as its single argument.
        owner.preference.setSummary(String.format(owner.fragment.getString(R.string.mark_episode_as_played_if_more_than_has_been_played), value));
    }
}
