/*
 * Loads the favorite episodes cursor off the main thread and installs it in the fragment's list.
 * The constructor registers a token with the fragment, and matchesId compares ids against it; each
 * new task overwrites the fragment's current id. The background step queries in the stored sort
 * order and records the row count. The completion step runs only while the fragment is resumed: it
 * builds a PodcastTitleListAdapter around the cursor with its listeners, restores the list state
 * and refreshes the title.
 */
package msa.apps.podcastplayer.app;

import android.database.Cursor;
import android.util.Log;
import android.widget.ListView;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.AppPreferences;

class FavoriteEpisodesLoadTask extends LoadTask {
	public FavoriteEpisodesLoadTask(FavoriteEpisodeFragment fragment) {
		super(fragment);
		cursor = null;
		this.fragment = fragment;
		// The token is the current time scaled by a random factor in [0,1) and truncated. For
		// example, 1000 ms times 0.5 gives 500.
		this.token = (long) (System.currentTimeMillis() * Math.random());
		fragment.setCurrentId(this.token);
	}

	@Override
	protected boolean matchesId(long id) {
		return id == this.token;
	}

	final FavoriteEpisodeFragment fragment;
	private Cursor cursor = null;
	private long token;

	@Override
	protected Boolean doInBackground(Void... params) {
		return this.loadEpisodes(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.onLoadFinished(result);
	}

	protected synchronized Boolean loadEpisodes(Void... params) {
		boolean success = false;
		try {
			this.cursor = DbManager.INSTANCE.episodeTable.queryFavoriteEpisodes(
					AppPreferences.getFavoriteEpisodesSortOption());
			if (this.cursor != null) {
				// Written on the background thread and read by onRefreshRequested after
				// onPostExecute.
				this.fragment.favoriteCount = this.cursor.getCount();
			} else {
				this.fragment.favoriteCount = 0;
			}
			// A null cursor still counts as success, with a count of zero. setupAdapter then
			// installs nothing.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Runs even when the query failed. Its own exceptions are printed and do not change
			// the result.
			AppPreferences.refreshSortItems(false,this.fragment.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	protected void onLoadFinished(Boolean result) {
		// A load that finishes after the fragment has paused only closes its cursor.
		if (this.fragment.isFragmentResumed()) {
			this.fragment.setActionBarVisible(false);
			this.fragment.onFirstVisible();
			this.fragment.onLoadingChanged(result.booleanValue());
			if (result.booleanValue()) {
				this.setupAdapter();
				this.fragment.restoreListState();
				this.fragment.onRefreshRequested();
			} else {
				Log.e("FavoriteEpisodeFragment",
						"FavoriteEpisodesLoadAsyncTask Error");
				this.closeCursor();
			}
		} else {
			this.closeCursor();
		}
	}

	/**
	 * Closes the cursor and nulls it, so repeated calls are harmless.
	 */
	private void closeCursor() {
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	protected void setupAdapter() {
		if (this.cursor != null) {
			try {
				if (this.fragment.getContext() != null) {
					PodcastTitleListAdapter adapter = new PodcastTitleListAdapter(
							this.fragment.getActivity(), this.cursor);
					adapter.setClickListener(this.fragment.createButtonClickListener());
					adapter.setShowDescription(AppPreferences.getShowDescription());
					adapter.setViewTypeListener(new FavoriteItemClickListener(this));
	                adapter.setItemActionListener(
	                		new ItemMenuListener(this, adapter));

					ListView list = this.fragment.getListView();
					if (list != null) {
						list.setAdapter(adapter);
					} else {
						// With no list or no context, the cursor is closed because no adapter will
						// own it.
						this.closeCursor();
					}
				} else {
					this.closeCursor();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
