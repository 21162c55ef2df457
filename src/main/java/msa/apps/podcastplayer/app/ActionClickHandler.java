/*
 * Click listener that asks its fragment to open the podcast info, printing and swallowing any
 * exception the call throws.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class ActionClickHandler implements View.OnClickListener {

	@Override
	public void onClick(View v) {

		try {
			fragment.openPodcastInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	final EpisodeListFragment fragment ;

	ActionClickHandler(EpisodeListFragment fragment){
		super() ;
		this.fragment=fragment ;
	}

}
