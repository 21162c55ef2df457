/*
 * Each time the dialog opens, the stored value is split into checked flags, and the choice
 * listener updates them through the shared checkedItems array. On OK, the flags are joined back
 * into the saved value in entry order.
 */
package msa.apps.podcastplayer.app.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.preference.ListPreference;

/**
 * A list preference that lets several entries be checked. The value is the checked entry values
 * joined by ", " (for example "3, 4").
 */
public class MultiSelectonListPreference extends ListPreference {
	/**
	 * Holds one flag per entry value and is rebuilt on every dialog open. It is null until the
	 * dialog has opened once.
	 */
	boolean[] checkedItems;

	public MultiSelectonListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	DialogInterface.OnMultiChoiceClickListener newChoiceListener() {
		return new MultiChoiceClickListener(this);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] values = getEntryValues();
		String value = getValue();
		checkedItems = new boolean[values.length];
		if (value != null) {
			// Example: value "3, 4" with entry values 1, 3, 4 gives flags false, true, true. Parts
			// that match no entry value are ignored, and a null value leaves every box unchecked.
			for (String part : value.split(",")) {
				for (int i = 0; i < values.length; i++) {
					if (values[i].toString().equals(part.trim()))
						checkedItems[i] = true;
				}
			}
		}
		builder.setMultiChoiceItems(getEntries(), checkedItems, newChoiceListener());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Nothing is saved when the dialog is cancelled, or when it was never prepared and
		// checkedItems is still null.
		if (!positiveResult || checkedItems == null)
			return;
		CharSequence[] values = getEntryValues();
		StringBuilder sb = new StringBuilder();
		// The output order follows the entry values, not the order in which the boxes were
		// checked.
		for (int i = 0; i < values.length; i++) {
			if (checkedItems[i]) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(values[i]);
			}
		}
		String value = sb.toString();
		// If a change listener returns false, the selection is discarded and the old value stays
		// stored.
		if (callChangeListener(value))
			setValue(value);
	}
}
