/*
 * Click listener that tells the episode fragment to toggle select-all, ignoring which view was
 * clicked.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class FragmentButtonClickListenerA implements
		View.OnClickListener {
	@Override
	public void onClick(View v) {

		fragment.toggleSelectAll();

	}
	
	final EpisodeListFragment fragment ;
	FragmentButtonClickListenerA(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
