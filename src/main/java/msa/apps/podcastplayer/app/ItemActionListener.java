/*
 * Handles swipe-menu actions on the podcast title list by looking up the item id at the given
 * position.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import nls.apps.ui.swipe.ItemViewInfo;

class ItemActionListener implements nls.apps.ui.swipe.ItemActionListener {

	final UnplayedEpisodesLoadTask owner;

	final PodcastTitleListAdapter list;

	ItemActionListener(
			UnplayedEpisodesLoadTask owner,
			PodcastTitleListAdapter list) {
		this.owner = owner;
		this.list = list;
	}

	@Override
	public void onItemAction(int position, ItemViewInfo viewInfo, int menuAction) {
		String guid = this.list.getItemIdAt(position);
		switch (menuAction) {
			// Only menu action 2 acts, deleting the episode with that id through the owner's
			// fragment; every other action is ignored.
			case 2:
				owner.fragment.deleteEpisode(guid);
				break;
			default:
				break;
		}
	}
}
