/*
 * Background task that resets the played and new counts in the podcast table. On completion it
 * hides the fragment's action bar and restarts its load. The background step and the reload each
 * catch and log their own exceptions.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class UnplayedMarkAllPlayedTask extends ThreadPoolTask
{
	final UnplayedEpisodeFragment fragment;

	UnplayedMarkAllPlayedTask(UnplayedEpisodeFragment unplayedepisodefragment)
	{
		fragment = unplayedepisodefragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return markAllPlayed();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because markAllPlayed only ever returns true.
		onMarkAllPlayedComplete((Boolean) result);
	}

	/**
	 * Always returns true, since failures are only logged. The UI therefore always clears loading
	 * and reloads.
	 */
	protected Boolean markAllPlayed(Void... params)
	{
		try
		{
			// A single table-wide call, so no episode ids are needed.
			DbManager.INSTANCE.podTable.resetPlayedAndNewCounts();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	protected void onMarkAllPlayedComplete(final Boolean result)
	{
		// Loading is cleared before the reload, and reload errors are only logged.
		fragment.setActionBarVisible(false);
		try
		{
			fragment.restartLoad();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
