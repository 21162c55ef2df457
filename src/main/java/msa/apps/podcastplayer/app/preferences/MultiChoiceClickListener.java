/*
 * Copies each check toggle in a multi-choice dialog into the preference's checkedItems array, at
 * the tapped row's index.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiSelectonListPreference preference;

    MultiChoiceClickListener(MultiSelectonListPreference preference) {
         this.preference=preference;
    }

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		// The array needs at least as many entries as the dialog has rows, or this indexing
		// throws.
		preference.checkedItems[which] = isChecked;
	}

}
