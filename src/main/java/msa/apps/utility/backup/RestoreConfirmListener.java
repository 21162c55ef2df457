package msa.apps.utility.backup;

import android.content.DialogInterface;

/**
 * Starts the restore when the user confirms it.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener {

	/** The owner. */
	final DataBackupManager owner;
	
	/**
	 * Passed unchanged to RestoreTask when the user confirms.
	 */
	final String path;

	/**
	 * Instantiates a new restore confirm listener.
	 * 
	 * @param p
	 *            the owning backup manager
	 * @param path
	 *            the backup location to restore from
	 */
	RestoreConfirmListener(DataBackupManager p, String path) {
		owner = p;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.restoreFromFile(path);
	}

}
