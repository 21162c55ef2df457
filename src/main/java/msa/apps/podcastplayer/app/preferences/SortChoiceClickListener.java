/*
 * A single-choice dialog handler that applies the row picked from its adapter to one setting kind,
 * then closes the dialog.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;
import android.widget.ListAdapter;

class SortChoiceClickListener implements DialogInterface.OnClickListener 
{
	final PodcastSettingsActivity activity;
	final SettingItem type;
	final ListAdapter adapter;

	SortChoiceClickListener(PodcastSettingsActivity podcastSettingsActivity,
			SettingItem settingItem, ListAdapter adapterParam) {
		activity = podcastSettingsActivity;
		type = settingItem;
		adapter = adapterParam;
	}

	@Override
	public void onClick(DialogInterface arg0, int which) {
		// which is the picked row's position in adapter.
		activity.applySetting(type, adapter, which);
		arg0.dismiss();
	}
}
