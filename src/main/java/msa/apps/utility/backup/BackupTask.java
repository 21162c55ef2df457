/*
 * Runs one database backup as a ThreadPoolTask for DataBackupManager. onPreExecute shows an
 * indeterminate progress dialog, and doInBackground builds the destination folder under targetDir
 * and has the owner copy and zip the data into it. onPostExecute then closes the dialog and shows
 * a centered toast with either the backup path or a failure message.
 */
package msa.apps.utility.backup;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.sydevex.app.R;

import java.io.File;

import msa.apps.podcastplayer.settings.CenteredToast;
import msa.apps.podcastplayer.settings.ThreadPoolTask;
import msa.apps.podcastplayer.util.DateUtils;

class BackupTask extends ThreadPoolTask<Void, Void, Boolean> {
	final DataBackupManager owner;
	final String targetDir;
	private File backupFile;
	private ProgressDialog progressDialog;
	
	BackupTask(DataBackupManager owner, String targetDir){
		this.owner = owner;
		this.targetDir = targetDir;
	}
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = ProgressDialog.show(owner.context, "", owner.context.getString(R.string.creating_backup_), true);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return backup(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onBackupFinished(result);
	}
	/**
	 * Backup the databases into the target directory.
	 */
	protected Boolean backup(Void...params) {
		// The backup goes into a new timestamped folder, and the data folder name is added only
		// when targetDir does not already end with it: /a/b becomes
		// /a/b/public.radio.podcast.data/backup_<time>, while /a/public.radio.podcast.data/
		// becomes /a/public.radio.podcast.data/backup_<time>.
		File destination = new File("public.radio.podcast.data" + File.separator
				+ "backup_" + DateUtils.getCurrentTimestamp());
		if (targetDir.endsWith(File.separator)) {
			if (targetDir.endsWith("public.radio.podcast.data" + File.separator))
				destination = new File("backup_" + DateUtils.getCurrentTimestamp());
		} else {
			if (targetDir.endsWith("public.radio.podcast.data"))
				destination = new File("backup_" + DateUtils.getCurrentTimestamp());
		}
		
		backupFile = new File(targetDir, destination.getPath());
		boolean sucess = owner.transferDatabases(true, backupFile);
		return sucess;
	}

	protected void onBackupFinished(Boolean result) {
		// A failed dismiss is only logged, so the result toast still shows.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result) {
			String loc = "\n"	+ backupFile.getAbsolutePath();
			CenteredToast.makeCentered(owner.context, owner.context.getString(R.string.backup_sucessful)+loc, Toast.LENGTH_LONG).show();
		} else {
			CenteredToast.makeCentered(owner.context, owner.context.getString(R.string.backup_failed), Toast.LENGTH_SHORT).show();
		}
	}
}
