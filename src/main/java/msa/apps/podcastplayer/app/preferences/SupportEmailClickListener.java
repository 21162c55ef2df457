package msa.apps.podcastplayer.app.preferences;

import android.preference.Preference;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.ShareHelper;

class SupportEmailClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SupportEmailClickListener(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Only the recipient is set; every other mail field is passed as null.
        ShareHelper.getInstance(fragment.getActivity())
                .setEmail(fragment.getString(R.string.support_email))
                .sendEmail(fragment.getActivity(), null, null, null, null, null);

        return true;
    }
}
