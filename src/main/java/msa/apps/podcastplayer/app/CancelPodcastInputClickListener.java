package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * The activity is the one this click closes.
 */
class CancelPodcastInputClickListener implements View.OnClickListener {

	final UserPodcastInputActivity  activity;
	CancelPodcastInputClickListener(UserPodcastInputActivity activity){
		this.activity = activity;
	}

	/**
	 * Closes the screen without setting a result.
	 */
	@Override
	public void onClick(View v) {
		// finish without setResult leaves the caller's result as RESULT_CANCELED.
		activity.finish();
	}
}
