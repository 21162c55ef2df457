/*
 * Receives a seconds value from the time picker, stores it as the current feed's skip time, then
 * redraws that setting.
 */
package msa.apps.podcastplayer.app.preferences;

import msa.apps.podcastplayer.app.timepicker.TimeSetListener;
import msa.apps.podcastplayer.database.DbManager;

class PodcastSortChoiceListener implements TimeSetListener 
{
	final PodcastSettingsActivity activity; 

	PodcastSortChoiceListener(PodcastSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(int seconds) {
		DbManager.INSTANCE.podTable.setSkipTime(activity.feedUrl, seconds);
		activity.showSkipTime();
	}
}
