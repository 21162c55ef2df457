/*
 * Click listener that tells the episode fragment to add its selected episodes to the playlist,
 * ignoring the view.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class FragmentButtonClickListenerB implements
View.OnClickListener {
	@Override
	public void onClick(View v) {
	

		fragment.addSelectedToPlaylist();

	}
	final EpisodeListFragment fragment ;
	FragmentButtonClickListenerB(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}
}
