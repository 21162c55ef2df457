package msa.apps.podcastplayer.settings;

import android.os.AsyncTask;

public abstract class ThreadPoolTask extends AsyncTask
{
	public void executeOnPool(Object... params)
	{
		// Uses the shared thread pool, so tasks can run in parallel rather than serially.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
