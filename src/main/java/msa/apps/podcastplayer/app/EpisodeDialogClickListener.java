/*
 * Routes a dialog item choice for one episode to the fragment as share, play or download, matched
 * on menu resource ids.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Our callback for the "episode" dialog.
 */
class EpisodeDialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other id falls through without action.
		switch (which){
		case R.id.action_pod_listitem_share:
			fragment.showShareOptions(episodeUrl);
			break;
		case R.id.action_pod_listitem_play:
			// The list position is saved before playback starts, and the click-action preference
			// prompt appears only while no choice has been recorded.
			fragment.saveListState();
			fragment.playEpisodeById(episodeUrl, true);
			if(!AppPreferences.getEpisodeClickActionSet()){
				fragment. showItemClickPrefs();
			}
			break;
		case R.id.action_pod_listitem_download:
			fragment.downloadEpisode(episodeUrl);
			break;
		}
		
	}


	final EpisodeListFragment fragment ;
	final String episodeUrl ;

	EpisodeDialogClickListener(EpisodeListFragment fragment,final String episodeUrl){
		this.fragment=fragment ;
		this.episodeUrl=episodeUrl ;
	}
}
