/*
 * Restores from a backup location as a ThreadPoolTask. onPreExecute shows a progress dialog,
 * doInBackground has the owner's transferDatabases copy the data back, and onRestoreFinished
 * closes the dialog, reports the result and reloads state.
 */
package msa.apps.utility.backup;

import android.app.ProgressDialog;

import com.sydevex.app.R;

import java.io.File;

import msa.apps.podcastplayer.app.preferences.APPSettings;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class RestoreTask extends ThreadPoolTask<Void, Void, Boolean> {

	final DataBackupManager owner;
	final String path;
	private ProgressDialog progressDialog;

	RestoreTask(DataBackupManager owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(owner.context, "",
				owner.context.getString(R.string.restoring_), true);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File f = new File(path);
		return owner.transferDatabases(false, f);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onRestoreFinished(result);
	}

	protected void onRestoreFinished(Boolean result) {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.showRestoreResult(result);
		
		// The database manager is reopened only after success, so it reads the restored files; the
		// download location flag and the settings are reset and reloaded whatever the outcome.
		if (result) {
			// reopen the DbManage after restore data.
			DbManager.INSTANCE.reopenDatabase(owner.context);
		}
		AppPreferences.setDownloadLocationValidated(false, owner.context);
		APPSettings.loadSettings(owner.context);
	}
}
