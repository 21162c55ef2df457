package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.PodListItemAdapter;
import nls.apps.ui.swipe.ItemViewInfo;

class ItemActionListener implements nls.apps.ui.swipe.ItemActionListener {

	final UnplayedEpisodesLoadTask owner;

	final PodListItemAdapter list;

	ItemActionListener(
			UnplayedEpisodesLoadTask owner,
			PodListItemAdapter list) {
		this.owner = owner;
		this.list = list;
	}

	@Override
	public void onItemAction(int position, ItemViewInfo viewInfo, int menuAction) {
		String guid = this.list.getItemIdAt(position);
		switch (menuAction) {
			case 2:
				owner.fragment.toggleSelected(guid);
				break;
			default:
				break;
		}
	}
}
