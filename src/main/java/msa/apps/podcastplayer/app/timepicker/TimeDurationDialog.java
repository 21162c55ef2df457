/*
 * Two-digit picker dialog for a whole number from 0 to 99, with a title set by the caller and a
 * unit label beside the digits. setValue, setDialogTitle and setUnit only store values, which
 * onActivityCreated applies to the views. They must therefore be called before the dialog is
 * shown. readValue combines the digits again when OK is pressed.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sydevex.app.R;

public class TimeDurationDialog extends DialogFragment {

	/**
	 * If this is never set, the dialog gets a null title.
	 */
	private CharSequence title;
	private int tens;
	private int ones;
	/**
	 * Empty by default, so the unit label shows nothing when setUnit is never called.
	 */
	private String unit = "";
	TimeDurationListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.time_duration_picker_dlg, container);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setTitle(title);
		View view = getView();
		Button cancelButton = (Button) view.findViewById(R.id.button_auth_cancel);
		cancelButton.setOnClickListener(new TimeDurationCancelListener(this));
		Button okButton = (Button) view.findViewById(R.id.button_auth_ok);
		okButton.setOnClickListener(new TimeDurationOkListener(this));
		TextView textView = (TextView) view.findViewById(R.id.textView_unit);
		textView.setText(unit);
		NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker_ten);
		// The range is set before the values so the digits set below are not clamped to earlier
		// bounds.
		numberPicker.setMaxValue(9);
		numberPicker.setMinValue(0);
		numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker_single);
		numberPicker.setMaxValue(9);
		numberPicker.setMinValue(0);
		NumberPicker tenPicker = (NumberPicker) view.findViewById(R.id.numberPicker_ten);
		NumberPicker singlePicker = (NumberPicker) view.findViewById(R.id.numberPicker_single);
		tenPicker.setValue(tens);
		singlePicker.setValue(ones);
	}

	public void setDialogTitle(CharSequence title) {
		this.title = title;
	}

	final int readValue() {
		View v = getView();
		NumberPicker tenPicker = (NumberPicker) v.findViewById(R.id.numberPicker_ten);
		NumberPicker singlePicker = (NumberPicker) v.findViewById(R.id.numberPicker_single);
		tens = tenPicker.getValue();
		ones = singlePicker.getValue();
		// For example, pickers 4 and 5 give 4 * 10 + 5 = 45; the fields are updated to match the
		// pickers.
		int value = tens * 10 + ones;
		return value;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setListener(TimeDurationListener listener) {
		this.listener = listener;
	}

	public void setValue(int value) {
		// For example, 45 gives 4 tens and 45 - 40 = 5 ones, which equals value % 10.
		tens = value / 10;
		ones = value - tens * 10;
	}
}
