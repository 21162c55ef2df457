/*
 * Loads the subscription list for the type currently in SortSubscriptionActivity.listType, first
 * resetting the show order if the table needs it; a failed query yields a null cursor.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import msa.apps.podcastplayer.database.DbManager;

public final class SubscriptionCursorLoader extends CursorLoader
{
	public SubscriptionCursorLoader(Context context)
	{
		super(context);
	}

	@Override
	public Cursor loadInBackground()
	{
		try
		{
			DbManager.INSTANCE.podTable.resetShowOrderIfNeeded();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		Cursor cursor = null;
		try
		{
			cursor = DbManager.INSTANCE.podTable
					.queryFavoritePodcasts(SortSubscriptionActivity.listType);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// getCount is called only for its effect of running the query here in loadInBackground;
		// its value is discarded.
		if (cursor != null)
			cursor.getCount();
		return cursor;
	}
}
