/*
 * Stores the choice from a list dialog as the episode click action, marks the choice as made, and
 * closes the dialog.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import msa.apps.podcastplayer.feed.StartPlayingMode;
import msa.apps.podcastplayer.settings.AppPreferences;

class PlaybackChoiceDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {


		// Index 0 picks ASK_FOR_ACTION. Every other index, including a negative button value,
		// picks ALWAYS_START_PLAYING.
		if(which==0){
			AppPreferences.setEpisodeClickAction(fragment.getContext(),StartPlayingMode.ASK_FOR_ACTION);
		}
		else{
			AppPreferences.setEpisodeClickAction(fragment.getContext(),StartPlayingMode.ALWAYS_START_PLAYING);
		}
		AppPreferences.setEpisodeClickActionSet(fragment.getContext(), true);


		dialog.dismiss();

	}

	final EpisodeListFragment fragment ;
	PlaybackChoiceDialogListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
