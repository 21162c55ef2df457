/*
 * Cursor loader for the tag list. It queries all playlist tags on the loader's background thread
 * and returns null if the query throws.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import msa.apps.podcastplayer.database.DbManager;

public final class PlaylistTagsCursorLoader
  extends CursorLoader
{
  public PlaylistTagsCursorLoader(Context paramContext)
  {
    super(paramContext);
  }

    @Override
  public Cursor loadInBackground()
  {
    Cursor localCursor;
    try
    {
      localCursor = DbManager.INSTANCE.playlistTagTable.queryTags();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      // A null cursor is delivered to the loader's callbacks just like a real one.
      localCursor = null;
    }
    // Touch the cursor so it is filled while still in the background
    if (localCursor != null) {
      localCursor.getCount();
    }
    return localCursor;
  }
}
