package msa.apps.podcastplayer.settings;

/**
 * Just an AsynTask to asynchronously load the changelog´s HTML
 *
 */
class ShowChangeLogTask extends ThreadPoolTask 
{
	final ChangeLog changeLog;

	ShowChangeLogTask(ChangeLog changeLog) 
	{
		this.changeLog = changeLog;
	}

	@Override
	protected Object doInBackground(Object[] params) 
	{
		// params must be a Void[] at runtime; showChangeLog passes one cast to Object[].
		return loadHtml();
	}

	@Override
	protected void onPostExecute(Object html) 
	{
		showDialog((String)html);
	}

	// can run in a background thread
	protected String loadHtml(Void... params) 
	{
		// On first run, the dialog shows all versions, titled as the full log and without the
		// show-full button.
		return changeLog.buildHtml(changeLog.isFirstRun());
	}

	// must run in UI thread
	protected void showDialog(String html) 
	{
		changeLog.createDialog(changeLog.isFirstRun(), html).show();
	}
}
