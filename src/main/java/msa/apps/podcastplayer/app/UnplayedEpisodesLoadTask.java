/*
 * Loads unplayed episodes for UnplayedEpisodeFragment using the stored sort option and order,
 * records how many there are, and on completion installs a fresh adapter and retitles the list.
 * loadEpisodes runs the query from doInBackground, and onLoadFinished, called from onPostExecute,
 * uses the cursor it left.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ListView;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.AppPreferences;

class UnplayedEpisodesLoadTask extends LoadTask
{
	final UnplayedEpisodeFragment fragment;
	private long requestId;
	private Cursor cursor = null;

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadEpisodes(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoadFinished(result);
	}

	public UnplayedEpisodesLoadTask(
			UnplayedEpisodeFragment comp)
	{
		super(comp);
		this.fragment = comp;
		cursor = null;
		// A pseudo-random id, the clock times Math.random, is registered with the fragment at
		// construction; matchesId compares against it.
		requestId = (long) (System.currentTimeMillis() * Math.random());
		fragment.setCurrentId(requestId);
	}

	@Override
	protected boolean matchesId(long id) {
		return id == requestId;
	}

	protected synchronized Boolean loadEpisodes(Void... params)
	{
		boolean result = false;
		try
		{
			cursor = DbManager.INSTANCE.episodeTable
					.queryUnplayedEpisodes(AppPreferences.getUnplayedEpisodesSortOption(),
							AppPreferences.getSortUnplayedEpisodeNewestFirst());
			// A null cursor counts as zero episodes and still reports success.
			if (cursor != null)
				fragment.episodeCount = cursor
						.getCount();
			else
				fragment.episodeCount = 0;
			result = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Runs whether or not the query succeeded.
			AppPreferences.refreshSortItems(false, fragment.getContext());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	protected void onLoadFinished(final Boolean result)
	{

		fragment.setActionBarVisible(false);
		fragment.onFirstVisible();

		fragment.onLoadingChanged(result);
		if (!result)
		{
			Log.e("UnplayedEpisodeFragment",
					"UnplayedEpisodesLoadAsyncTask Error");
		} else
		{
			// Order matters: the adapter is set before the saved list state is restored, and
			// onRefreshRequested reads the episodeCount written in loadEpisodes.
			showEpisodes();
			fragment.restoreListState();
			fragment.onRefreshRequested();
		}
	}

	protected void showEpisodes()
	{
		// Each load builds a new adapter on the cursor; with no context or no list view, the
		// adapter is not installed.
		if (cursor == null)
			return;
		try
		{
			Context ctx = fragment.getContext();
			if (ctx != null)
			{
				PodcastTitleListAdapter adapter = new PodcastTitleListAdapter(
						fragment.getActivity(), cursor);
				adapter.setClickListener(fragment
						.createButtonClickListener());
				adapter.setShowDescription(AppPreferences
						.getShowDescription());
				adapter.setViewTypeListener(new ItemSelectionListener(this));
				adapter.setItemActionListener(new ItemActionListener(this, adapter));
				ListView list = fragment.getListView();
				if (list != null)
				{
					list.setAdapter(adapter);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
