/*
 * Copies each tick in a multi-choice dialog into the preference's checkedItems array.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.DialogInterface;

class MultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {

	final MultiStringSelectonListPreference preference;

	MultiChoiceListener(MultiStringSelectonListPreference sp) {
		preference = sp;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which,
			boolean val) {
		// which is the row index, so it must lie within the array.
		preference.checkedItems[which] = val;
	}
}
