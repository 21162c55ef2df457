/*
 * Routes a view click straight to the radio settings activity's onUpdateArtworkClick, along with
 * the clicked view.
 */
package msa.apps.podcastplayer.app.preferences;

import android.view.View;

class UpdateRadioArtworkClickListener implements View.OnClickListener {

	final RadioSettingsActivity activity;
	UpdateRadioArtworkClickListener(RadioSettingsActivity radioSettingsActivity) {
    	activity = radioSettingsActivity; 
    }
	@Override
	public void onClick(View v) {
		activity.onUpdateArtworkClick(v);
	}

}
