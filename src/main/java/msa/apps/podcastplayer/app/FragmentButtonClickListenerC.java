/*
 * Click listener that tells the episode fragment to download its selected items, ignoring which
 * view was clicked.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class FragmentButtonClickListenerC implements
		View.OnClickListener {
	@Override
	public void onClick(View v) {

		fragment.downloadSelectedItems();

	}
	final EpisodeListFragment fragment ;
	FragmentButtonClickListenerC(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
