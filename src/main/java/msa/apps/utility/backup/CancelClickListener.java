package msa.apps.utility.backup;

import android.content.DialogInterface;

/**
 * Dismisses the restore confirmation without action.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	
	/** The parent. */
	final DataBackupManager owner;
	/**
	 * Instantiates a new cancel click listener.
	 * 
	 * @param p
	 *            the parent
	 */
	CancelClickListener(DataBackupManager p) {
		owner = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing.

	}
}
