/*
 * Registers the default shared preferences file, named from the package plus _preferences, with
 * Android's backup service under the key prp_default_pref.
 */
package msa.apps.utility.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MsaAppBackupAgent extends BackupAgentHelper {
	public void onCreate() {
		String packageName = getPackageName();
		String pref_filename = packageName + "_preferences";
		
		SharedPreferencesBackupHelper prefs = 
				new SharedPreferencesBackupHelper(this, pref_filename);
		// Add the backup agents
		addHelper("prp_default_pref", prefs);
	}
}
