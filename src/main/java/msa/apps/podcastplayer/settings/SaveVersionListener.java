/*
 * Dialog button listener that stores the current version through ChangeLog.saveVersion on any
 * click, whatever button index it receives.
 */
package msa.apps.podcastplayer.settings;

import android.content.DialogInterface;

class SaveVersionListener implements DialogInterface.OnClickListener
{
	final ChangeLog changeLog;

	SaveVersionListener(ChangeLog changeLog) 
	{
		this.changeLog = changeLog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		changeLog.saveVersion();
	}
}
