/*
 * Dialog button listener that starts ChangeLog's background full-changelog display on any click.
 */
package msa.apps.podcastplayer.settings;

import android.content.DialogInterface;

class ShowFullListener implements DialogInterface.OnClickListener 
{
	final ChangeLog changeLog;

	ShowFullListener(ChangeLog changeLog) 
	{
		this.changeLog = changeLog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		changeLog.showFullChangeLog();
	}
}
