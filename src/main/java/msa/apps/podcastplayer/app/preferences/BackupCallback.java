/*
 * Takes a path picked in a file chooser and, depending on the backup flag given at construction,
 * either starts a backup there or asks the user to confirm a restore from it.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.SharedPreferences;

import msa.apps.podcastplayer.app.FileChooserListener;
import msa.apps.utility.backup.DataBackupManager;

class BackupCallback implements FileChooserListener {
    final SettingsFragment fragment;
    final boolean backup;

    BackupCallback(SettingsFragment fragment, boolean backup) {
         this.fragment=fragment;
         this.backup=backup;
    }

    @Override
    public void onFileChosen(String path, String name)
    {
        if (backup)
        {
            // The chosen path is saved under lastBackupPath and committed synchronously before the
            // backup starts.
            SharedPreferences.Editor se = fragment.getPreferenceScreen().getSharedPreferences().edit();
            se.putString("lastBackupPath", path);
            se.commit();
            DataBackupManager.getInstance(fragment.getActivity()).startBackup(path);
        }
        else
        {
            try
            {
                DataBackupManager.getInstance(fragment.getActivity()).showRestoreConfirmation(path);
            } catch (Exception e)
            {
                e.printStackTrace();
                DataBackupManager.getInstance(fragment.getActivity()).showRestoreResult(false);
            }
        }
    }
}
