/*
 * Maps a selected tab to the static SortSubscriptionActivity.listType that
 * SubscriptionCursorLoader reads, then tells loader 0 its content changed so it reloads.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.ui.NavigationCallback;

class SortOrderSelectionListener implements NavigationCallback
{
	final SortSubscriptionActivity activity;

	SortOrderSelectionListener(SortSubscriptionActivity sortSubscriptionActivity)
	{
		activity = sortSubscriptionActivity;
	}

	public void onTabSelected(int index)
	{
		// Index 0 is podcasts, 1 radio and 2 news; any other index leaves listType as it was but
		// still reloads.
		if (index == 0)
		{
			SortSubscriptionActivity.listType = FeedType.PODCAST;
		} else if (index == 1)
		{
			SortSubscriptionActivity.listType = FeedType.RADIO;
		} else if (index == 2)
		{
			SortSubscriptionActivity.listType = FeedType.NEWS;
		}

		try
		{
			activity.getSupportLoaderManager().getLoader(0).onContentChanged();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
