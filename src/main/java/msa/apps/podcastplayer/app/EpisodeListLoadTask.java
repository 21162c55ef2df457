/*
 * Loads the current podcast's episodes into a cursor in a background step and binds it to the
 * fragment's list. The background step fills fragment.subscriptionInfo and publishes progress 1 so
 * the subscribed state is shown. It then gets the cursor from EpisodeLoader and copies feed
 * details into the podcast. The result step swaps the cursor into the existing adapter or builds a
 * new PodcastListAdapter, and it closes the cursor instead when the fragment isn't resumed.
 */
package msa.apps.podcastplayer.app;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import msa.apps.podcastplayer.adapter.PodcastListAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.media.EpisodeFilter;
import msa.apps.podcastplayer.media.EpisodeLoader;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

class EpisodeListLoadTask extends LoadTask {
	@Override
	protected Boolean doInBackground(Void... params) {
		return loadEpisodes(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		handleLoadResult(success);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	protected void updateProgress(Integer... values) {
		try {
			// Only progress value 1 is handled; it applies the subscribed flag that loadEpisodes
			// computed.
			switch (values[0]) {
			case 1: {
				fragment.setSubscribedState(fragment.subscriptionInfo.selected);
			}
				break;
			}

		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}
	}

	

	final EpisodeListFragment fragment;
	private LoadMode loadType;
	private String cacheKey;
	private Cursor cursor = null;
	/**
	 * After a successful load, this flag chooses between swapping the cursor into an existing
	 * adapter and building a new one.
	 */
	private boolean firstLoad = false;
	private Podcast podcast;
	private EpisodeFilter sortMode;
	private long requestId;

	public EpisodeListLoadTask(EpisodeListFragment fragment) {
		super(fragment);
		this.fragment = fragment;
		loadType = LoadMode.LOAD_DATABASE;
		// This constructor loads from the database and sets firstLoad, so an existing adapter gets
		// the new cursor instead of being replaced.
		firstLoad = true;
		cursor = null;
		this.podcast = AppPreferences.getPodcastType();

		this.sortMode = AppPreferences.getShowFilter();
		// Scaling a random fraction by the clock gives a long in [0, now); for example, 0.25 times
		// 4000 gives 1000. The fragment receives this value, and matchesId later compares against
		// it.
		this.requestId = (long) (Math.random() * System.currentTimeMillis());
		fragment.setCurrentId(this.requestId);

	}

	/**
	 * Here firstLoad stays false, so a successful load always builds a new adapter.
	 */
	public EpisodeListLoadTask(EpisodeListFragment fragment, LoadMode mode) {
		super(fragment);
		this.fragment = fragment;
		this.loadType = mode;
		cursor = null;
		this.podcast = AppPreferences.getPodcastType();
		this.sortMode = AppPreferences.getShowFilter();
		this.requestId = (long) (Math.random() * System.currentTimeMillis());

		fragment.setCurrentId(this.requestId);
	}

	@Override
	protected boolean matchesId(long id) {
		return id == this.requestId;
	}

	protected synchronized Boolean loadEpisodes(Void... params) {
		try {
			if (podcast != null) {
				fragment.subscriptionInfo.label = podcast.getFeedUrl();
				fragment.subscriptionInfo.selected = SubscriptionManager.Instance.isCached(podcast.getFeedUrl());
			} else {
				// A null podcast clears the label, and the selected flag keeps its previous value.
				fragment.subscriptionInfo.label = null;

			}
		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}
		publishProgress(1);

		boolean retval = false;
		try {
			// A null podcast makes loadEpisodeData throw; the exception is printed and the result
			// stays false.
			retval = loadEpisodeData();
		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}

		try {
			// Sort items are refreshed whether or not the load succeeded.
			AppPreferences.refreshSortItems(false, fragment.getContext());
		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
		}

		return retval;
	}

	private boolean loadEpisodeData() {

		boolean retval = true;

		String feedUrl = podcast.getMediaUrl();
		String rootFeed = podcast.getFeedUrl();

		// The database image is read before loading, so it takes priority over the link the loader
		// reports.
		String cachedLink = DbManager.INSTANCE.podTable.getImage(rootFeed);

		cursor = EpisodeLoader.INSTANCE.loadEpisodes(rootFeed, podcast.getType(), feedUrl,
				loadType, AppPreferences.getRefreshOnline(), sortMode,
				fragment.getContext(), fragment.query);
		cacheKey = EpisodeLoader.INSTANCE.getFeedTitle();
		String summary = EpisodeLoader.INSTANCE.getFeedImage();

		// The image URL prefers the database value and falls back to the loader's feed link; if
		// both are null, the URL is left unchanged.
		if (cachedLink == null) {
			cachedLink = EpisodeLoader.INSTANCE.getFeedLink();
		}

		if (cachedLink != null) {
			podcast.setImageUrl(cachedLink);
		}
		if (cacheKey != null) {

			podcast.setThumbnailUrl(cacheKey);
		}

		// An existing summary is never overwritten.
		if (podcast.getSummary() == null) {
			podcast.setSummary(summary);
		}

		return retval;
	}

	protected void handleLoadResult(Boolean success) {
		// No adapter will take the cursor while the fragment isn't resumed, so the cursor is
		// closed here to release it.
		if (!fragment.isFragmentResumed()) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			return;
		}
		fragment.setActionBarVisible(false);
		fragment.onFirstVisible();

		fragment.onLoadingChanged(success);

		if (!success) {
			Log.e("PodFragment", "EpisodeListLoadAsyncTask Error");
		} else {
			try {
				CursorAdapter adapter = (CursorAdapter) fragment.getEpisodeAdapter();
				// A missing adapter clears firstLoad so a new adapter is built. A failed cast is
				// printed and leaves firstLoad as it was.
				if (adapter == null) {
					firstLoad = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (firstLoad) {
				refreshEpisodeList();
			} else {
				showEpisodeList();
				
				fragment.restoreListState();
				// A new list ends search and edit mode; a refresh of the same list (a search
				// keystroke, an edit-mode action) keeps them.
				fragment.onPostLoad();
			}

			if (fragment.hasTabs) {
				try {

					if (cursor != null) {

						cursor.getCount();

					}

				} catch (Exception ex) {
					// swallowed
					ex.printStackTrace();
				}
			}

		}

	}

	protected void showEpisodeList() {
		try {

			// Builds a fresh adapter around the cursor with the fragment's listeners. Select-all
			// is on when Podcast.isPrpPodUrl accepts the media URL.
			PodcastListAdapter adapter = new PodcastListAdapter(fragment.getActivity(), cursor);

			adapter.setSelectAll(Podcast.isPrpPodUrl(podcast.getMediaUrl()));

			adapter.setClickListener(fragment.createButtonClickListener());

			adapter.setShowDescription(AppPreferences.getShowDescription());
			adapter.setViewTypeListener(new EpisodeSelectionCallback(this));
			adapter.setItemActionListener(new PlaylistActionListener(this, adapter));

			ListView list = fragment.getListView();
			if (list != null) {
				list.setAdapter(adapter);
				showIfEmpty(adapter, list);
			}
			fragment.loadThumbnail(podcast.getImageUrl());

		} catch (Exception ex) {
			// swallowed
			ex.printStackTrace();
			Log.e("PodFragment", "handle EpisodeListLoadAsyncTask load Message Exception");
		}
	}

	protected void refreshEpisodeList() {
		// In the downloads view the list is left untouched.
		if (fragment.getDisplayMode() != ViewType.VIEW_DOWNLOADS) {
			try {

				ListView list = fragment.getListView();
				if (list != null) {
					CursorAdapter adapter = (CursorAdapter) fragment.getEpisodeAdapter();
					if (adapter != null) {
						adapter.changeCursor(cursor);
					}

					showIfEmpty(adapter, list);

				}
			} catch (Exception ex) {
				// swallowed
				ex.printStackTrace();
			}
		}
	}

	private void showIfEmpty(BaseAdapter adapter, View view) {
		// This only ever shows the view, and only for an empty adapter; a non-empty or missing
		// adapter leaves visibility as it was.
		if (view != null && adapter != null && adapter.getCount() == 0) {
			view.setVisibility(View.VISIBLE);
		}
	}

}
