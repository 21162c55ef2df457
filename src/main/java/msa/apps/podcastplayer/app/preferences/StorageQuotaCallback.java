package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;

import msa.apps.podcastplayer.app.timepicker.StorageQuotaListener;

class StorageQuotaCallback implements StorageQuotaListener
{
    final StorageQuotaClickListener owner;

    StorageQuotaCallback(StorageQuotaClickListener owner) {
        this.owner=owner;
    }

    @Override
    public void onQuotaSet(float value)
    {
        SharedPreferences.Editor editor = owner.preferences.edit();
        editor.putFloat("downloadStorageQuota", value);
        editor.commit();
        // Float concatenation keeps a decimal, so 5 shows as "5.0GB".
        owner.preference.setSummary(value + "GB");
    }

}
