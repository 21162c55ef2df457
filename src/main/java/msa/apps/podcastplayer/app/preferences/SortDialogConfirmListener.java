/*
 * Confirms the sort dialog: reads the key and direction radio buttons, stores both on the activity
 * and in the podcast table, flags the change and redraws, and reorders stored episodes only when
 * the key itself changed.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;
import android.widget.RadioButton;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FileSortOrder;
import msa.apps.podcastplayer.model.SortOrder;

class SortDialogConfirmListener implements DialogInterface.OnClickListener {

	SortDialogConfirmListener(PodcastSettingsActivity podcastSettingsActivity,
			RadioButton byPubDateButton, RadioButton byNewestFirstButton) {
		this.activity = podcastSettingsActivity;
		this.byDateButton = byPubDateButton;
		this.newestButton = byNewestFirstButton;
	}

	final RadioButton byDateButton;
	final RadioButton  newestButton; 
	final PodcastSettingsActivity activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Captured before the overwrite below; without it the comparison at the end would always
		// match.
		FileSortOrder old = activity.sortBy;
		activity.sortBy = byDateButton.isChecked()?FileSortOrder.BY_PUB_DATE:FileSortOrder.BY_FILE_NAME;
		DbManager.INSTANCE.podTable.setAutoDownloadOption(activity.feedUrl, activity.sortBy);
		// Under file-name sort the newest button carries the ascending label, so ascending still
		// maps to NEWEST_FIRST.
		activity.sortOrder  = newestButton.isChecked()?SortOrder.NEWEST_FIRST:SortOrder.OLDEST_FIRST;
		DbManager.INSTANCE.podTable.setEpisodeSort(activity.feedUrl, activity.sortOrder);
		activity.sortChanged = true;
        activity.showSort();
        // the episodes only need updating when the sort key changed
        if(old != activity.sortBy)
        	DbManager.INSTANCE.episodeTable.reorderEpisodes(activity.podcast.getFeedUrl(), activity.sortBy);
	}
}
