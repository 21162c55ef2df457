/*
 * Uses the same parsing and saving as MultiSelectonListPreference. Only newChoiceListener is
 * overridden, so the dialog's checkboxes report to a MultiChoiceListener instead of a
 * MultiChoiceClickListener.
 */
package msa.apps.podcastplayer.app.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

/**
 * The multi-choice list preference with its own choice listener.
 */
public class MultiStringSelectonListPreference extends MultiSelectonListPreference {

	public MultiStringSelectonListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	DialogInterface.OnMultiChoiceClickListener newChoiceListener() {
		return new MultiChoiceListener(this);
	}
}
