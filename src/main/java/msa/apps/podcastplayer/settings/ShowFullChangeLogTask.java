package msa.apps.podcastplayer.settings;

/**
 * A nearly identical AsyncTask like {@link ShowChangeLogTask}, but for loading full changelog.
 */
class ShowFullChangeLogTask extends ThreadPoolTask 
{
	final ChangeLog changeLog;

	ShowFullChangeLogTask(ChangeLog changeLog) 
	{
		this.changeLog = changeLog;
	}

	@Override
	protected Object doInBackground(Object[] params) 
	{
		// params must be a Void[] at runtime; showFullChangeLog passes one cast to Object[].
		return loadHtml();
	}

	@Override
	protected void onPostExecute(Object html) 
	{
		showFullDialog((String)html);
	}

	// can run in a background thread
	protected String loadHtml(Void... params) 
	{
		return changeLog.buildHtml(changeLog.isFirstRun());
	}

	// must run in UI thread
	protected void showFullDialog(String html) 
	{
		// Always full: uses the full title and adds no show-full button.
		changeLog.createDialog(true, html).show();
	}
}
