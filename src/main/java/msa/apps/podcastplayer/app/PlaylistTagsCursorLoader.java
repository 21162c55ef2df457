package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.n;

import msa.apps.podcastplayer.database.DbManager;

/**
 * Background loader for all playlist tags. Returns null when the query throws.
 */
public final class PlaylistTagsCursorLoader
  extends n
{
  public PlaylistTagsCursorLoader(Context paramContext)
  {
    super(paramContext);
  }

    @Override
  public Cursor h()
  {
    Cursor localCursor;
    try
    {
      localCursor = DbManager.INSTANCE.playlistTagTable.getAllTags();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localCursor = null;
    }
    // Touch the cursor so it is filled while still in the background
    if (localCursor != null) {
      localCursor.getCount();
    }
    return localCursor;
  }

  @Override
  public Object d()
  {
    return h();
  }
}
