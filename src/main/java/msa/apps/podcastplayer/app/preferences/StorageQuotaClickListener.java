package msa.apps.podcastplayer.app.preferences;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.preference.Preference;

import msa.apps.podcastplayer.app.timepicker.StorageQuotaDialog;

class StorageQuotaClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    final SharedPreferences preferences;
    final Preference preference;

    StorageQuotaClickListener(SettingsFragment fragment,SharedPreferences preferences,Preference preference) {
        this.fragment=fragment;
        this.preferences=preferences;
        this.preference =preference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        try
        {
            FragmentManager fm = fragment.getFragmentManager();
            StorageQuotaDialog editNameDialog = new StorageQuotaDialog();
            // The quota is a float under "downloadStorageQuota", default 5. StorageQuotaCallback
            // writes the same key and shows it in GB.
            float quota = preferences.getFloat("downloadStorageQuota", 5);

            editNameDialog.setQuota(quota);
            editNameDialog.setListener(new StorageQuotaCallback(this));
            // This tag differs from "fragment_dlg" used by the mark-played dialog.
            editNameDialog.show(fm, "fragment_quota_dlg");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }
}
