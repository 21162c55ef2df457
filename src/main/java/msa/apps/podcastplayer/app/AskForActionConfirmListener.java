/*
 * Dialog button handler that records the episode click choice as made and then closes the dialog.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import msa.apps.podcastplayer.feed.StartPlayingMode;
import msa.apps.podcastplayer.settings.AppPreferences;

class AskForActionConfirmListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {


		StartPlayingMode prevMode=AppPreferences.getEpisodeClickAction() ;
		// A stored ALWAYS_START_PLAYING choice is kept; any other stored mode is replaced by
		// ASK_FOR_ACTION, whichever button was pressed.
		if(prevMode!=StartPlayingMode.ALWAYS_START_PLAYING){
			AppPreferences.setEpisodeClickAction(fragment.getContext(),StartPlayingMode.ASK_FOR_ACTION);
		}
		AppPreferences.setEpisodeClickActionSet(fragment.getContext(),true);
		dialog.dismiss();

	}

	final EpisodeListFragment fragment ;
	AskForActionConfirmListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
