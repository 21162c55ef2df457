/*
 * Loads the playlist for the selected tag into a list. The constructor registers a random token
 * with the fragment, and matchesId compares ids against that token. On the pool thread
 * loadPlaylist refreshes the sort settings and queries a cursor. On the main thread handleResult
 * installs a PlaylistAdapter with the row listeners, restores the list state and asks for a
 * refresh. If the fragment is no longer resumed, it closes the cursor instead.
 */
package msa.apps.podcastplayer.app;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;

class PlaylistLoadAsyncTask
  extends LoadTask
{
  private Cursor cursor = null;
  final PlaylistFragment fragment;
  private long token;
  
  public PlaylistLoadAsyncTask(PlaylistFragment paramPlaylistFragment)
  {
    super(paramPlaylistFragment);
    this.fragment = paramPlaylistFragment;
    this.cursor = null;
    // Random id of this load; results of older loads are recognised by a different id
    this.token = ((long) (System.currentTimeMillis() * Math.random()));
    paramPlaylistFragment.setCurrentId(this.token);
  }
  
  @Override
  protected boolean matchesId(long paramLong)
  {
    return paramLong == this.token;
  }
  
  protected synchronized Boolean loadPlaylist(Void... paramVarArgs)
  {
    try
    {
      // A failure while refreshing the sort settings is printed but does not stop the query.
      AppPreferences.refreshSortItems(false, this.fragment.getContext());
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    boolean loaded;
    try
    {
      // The query uses the tag uuid saved in preferences at the moment of loading.
      this.cursor = PlaylistManager.INSTANCE.queryPlaylist(AppPreferences.getPlaylistTagUuid());
      loaded = true;
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
      loaded = false;
    }
    // Called after the query whether or not the query succeeded, and its value is discarded.
    PlaylistManager.INSTANCE.getCount();
    return Boolean.valueOf(loaded);
  }
  
  protected void handleResult(Boolean paramBoolean)
  {
    // Only a resumed fragment takes the cursor. Otherwise no adapter owns it, so it is closed here
    // and dropped.
    if (this.fragment.isResumed())
    {
      this.fragment.setActionBarVisible(false);
      this.fragment.onFirstVisible();
      this.fragment.onLoadingChanged(paramBoolean.booleanValue());
      // The loading state is reported before this check, so on failure the fragment still leaves
      // its loading display.
      if (!paramBoolean.booleanValue())
      {
        Log.e(PlaylistFragment.TAG, "PlaylistLoadAsyncTask Error");
        return;
      }
      setupAdapter();
      try
      {
        // Restoring runs after the new adapter is set so that the saved position applies to the
        // new rows.
        this.fragment.restoreListState();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      // Reached only after a successful load, even if restoring the list state failed.
      this.fragment.onRefreshRequested();
    }
    else if (this.cursor != null)
    {
      this.cursor.close();
      this.cursor = null;
    }
  }
  
  protected void setupAdapter()
  {
    if (this.cursor != null)
    {
      try
      {
        // The adapter needs the activity, so nothing is built while the fragment is detached. The
        // cursor then stays open with no adapter.
        if (this.fragment.getContext() != null)
        {
          PlaylistAdapter localPlaylistAdapter = new PlaylistAdapter(this.fragment.getActivity(), this.cursor);
          localPlaylistAdapter.setViewTypeListener(new PlaylistItemListener(this));
          localPlaylistAdapter.setItemActionListener(new PlaylistItemActionListener(this));
          ListView localListView = this.fragment.getListView();
          if (localListView != null)
          {
            localListView.setAdapter(localPlaylistAdapter);
            updateEmptyView(localPlaylistAdapter, localListView);
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  private void updateEmptyView(BaseAdapter adapter, View paramView)
  {
    // Only an empty adapter changes anything: the passed view becomes visible. A non-empty count
    // leaves its visibility as it was.
    if (adapter.getCount() == 0) {
      paramView.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  protected Boolean doInBackground(Void... paramArrayOfObject)
  {
    return loadPlaylist(paramArrayOfObject);
  }
  
  @Override
  protected void onPostExecute(Boolean paramObject)
  {
    handleResult(paramObject);
  }
}
