/*
 * Click listener that tells the episode fragment to toggle its subscribe state, ignoring which
 * view was clicked.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class FragmentButtonClickListenerD implements View.OnClickListener {
	@Override
	public void onClick(View v) {

		fragment.toggleSubscribeState();

	}
	
	final EpisodeListFragment fragment; 

	FragmentButtonClickListenerD(EpisodeListFragment fragment){
		this.fragment=fragment ;
	}
}
