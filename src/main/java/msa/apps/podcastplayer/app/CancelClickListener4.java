package msa.apps.podcastplayer.app;

import android.view.View;

class CancelClickListener4 implements View.OnClickListener {

	final UserPodcastInputActivity  activity;
	CancelClickListener4(UserPodcastInputActivity activity){
		this.activity = activity;
	}

	/**
	 * Closes the screen without setting a result.
	 */
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
