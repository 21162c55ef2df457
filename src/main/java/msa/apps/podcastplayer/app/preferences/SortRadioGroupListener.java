/*
 * Relabels the two direction buttons when the sort key changes, so they read newest/oldest for
 * date sort and ascending/descending for file-name sort.
 */
package msa.apps.podcastplayer.app.preferences;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydevex.app.R;

class SortRadioGroupListener implements RadioGroup.OnCheckedChangeListener 
{
    final PodcastSettingsActivity activity; 
	final RadioButton newestButton;
	final RadioButton oldestButton;

	SortRadioGroupListener(PodcastSettingsActivity podcastSettingsActivity,
			RadioButton newestFirstButton, RadioButton oldestFirstButton) {
		this.activity = podcastSettingsActivity;
		this.newestButton = newestFirstButton;
		this.oldestButton = oldestFirstButton;
	}
		
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id, including -1 when the group is cleared, leaves the labels as they
		// are.
		if(checkedId == R.id.radioButton_by_date){
			newestButton.setText(R.string.newest_first);
			oldestButton.setText(R.string.oldest_first);
		}
		else if(checkedId == R.id.radioButton_by_filename){
			newestButton.setText(R.string.sort_asc);
			oldestButton.setText(R.string.sort_desc);
			
		}
	}
}
