/*
 * Opens the fragment's folder picker, starting at the last backup path, with isBackup false passed
 * on to BackupCallback.
 */
package msa.apps.podcastplayer.app.preferences;

import android.preference.Preference;

class RestoreBackupClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // restore
        fragment.showBackupFolderPicker(false);
        // Always consumes the click.
        return true;
    }

    final SettingsFragment fragment;

    RestoreBackupClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
