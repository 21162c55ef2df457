/*
 * Forwards clicks to the podcast settings activity's artwork update handler, passing the clicked
 * view along.
 */
package msa.apps.podcastplayer.app.preferences;

import android.view.View;

class UpdatePodcastArtworkClickListener implements View.OnClickListener 
{
	final PodcastSettingsActivity activity;
	
	UpdatePodcastArtworkClickListener(PodcastSettingsActivity ra) {
    	activity = ra; 
    }
	
	@Override
	public void onClick(View v) {
		activity.onUpdateArtworkClick(v);
	}
}
