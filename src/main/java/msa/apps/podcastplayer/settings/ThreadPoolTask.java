/*
 * AsyncTask base adding executeOnPool, which runs the task on AsyncTask's shared
 * THREAD_POOL_EXECUTOR.
 */
package msa.apps.podcastplayer.settings;

import android.os.AsyncTask;

public abstract class ThreadPoolTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	public void executeOnPool(Params... params)
	{
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
