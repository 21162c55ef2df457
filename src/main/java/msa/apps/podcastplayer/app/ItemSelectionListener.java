/*
 * Passes the item info from the adapter's view-type callback, set in
 * UnplayedEpisodesLoadTask.showEpisodes, to the task's fragment through configureDeleteAction.
 */
package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemViewInfo;

class ItemSelectionListener implements ItemClickListener
{
	final UnplayedEpisodesLoadTask task;

	ItemSelectionListener(UnplayedEpisodesLoadTask unplayedepisodesloadtask)
	{
		task = unplayedepisodesloadtask;
	}

	public void onItemClick(ItemViewInfo iteminfo)
	{
		task.fragment.configureDeleteAction(iteminfo);
	}
}
