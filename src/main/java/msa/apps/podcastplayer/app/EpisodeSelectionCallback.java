/*
 * Item click callback that hands the clicked row's view info to the owning load task's fragment,
 * which configures the delete action.
 */
package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemViewInfo;

class EpisodeSelectionCallback implements ItemClickListener {

	@Override
	public void onItemClick(ItemViewInfo info) {

		task.fragment.configureDeleteAction(info);
	}

	final EpisodeListLoadTask task ;
	EpisodeSelectionCallback(EpisodeListLoadTask task){
		this.task=task ;
	}
}
