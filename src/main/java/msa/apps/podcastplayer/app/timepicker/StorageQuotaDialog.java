/*
 * Lets the user pick a storage quota from 0.0 to 99.9 with three single-digit pickers for tens,
 * ones and tenths. setQuota splits a float into the three digit fields, and onActivityCreated
 * copies them into the pickers. readQuota combines the pickers back into a float and stores the
 * digits again, so the fields always hold the last value read.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import java.math.BigDecimal;

import com.sydevex.app.R;

public class StorageQuotaDialog extends DialogFragment {
	/**
	 * These digit fields carry values between setQuota and the pickers; setQuota must run before
	 * the view is created for its value to appear.
	 */
	private int tens;
	private int ones;
	private int decimals;
	StorageQuotaListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.storage_quota_dlg, container);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setTitle(R.string.storage_quota);
		View view = getView();
		Button cancelButton = (Button) view.findViewById(R.id.button_auth_cancel);
		cancelButton.setOnClickListener(new StorageQuotaCancelListener(this));
		Button okButton = (Button) view.findViewById(R.id.button_auth_ok);
		okButton.setOnClickListener(new StorageQuotaOkListener(this));
		NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker_ten);
		// The range is set before the values below so the stored digits are not clamped to the
		// picker's earlier bounds.
		np.setMaxValue(9);
		np.setMinValue(0);
		np = (NumberPicker) view.findViewById(R.id.numberPicker_single);
		np.setMaxValue(9);
		np.setMinValue(0);
		np = (NumberPicker) view.findViewById(R.id.numberPicker_decmial);
		np.setMaxValue(9);
		np.setMinValue(0);
		NumberPicker tenPicker = (NumberPicker) view.findViewById(R.id.numberPicker_ten);
		NumberPicker singlePicker = (NumberPicker) view.findViewById(R.id.numberPicker_single);
		NumberPicker decimalPicker = (NumberPicker) view.findViewById(R.id.numberPicker_decmial);
		tenPicker.setValue(tens);
		singlePicker.setValue(ones);
		decimalPicker.setValue(decimals);
	}

	final float readQuota() {
		View v = getView();
		NumberPicker tenPicker = (NumberPicker) v.findViewById(R.id.numberPicker_ten);
		NumberPicker singlePicker = (NumberPicker) v.findViewById(R.id.numberPicker_single);
		NumberPicker decimalPicker = (NumberPicker) v.findViewById(R.id.numberPicker_decmial);
		tens = tenPicker.getValue();
		ones = singlePicker.getValue();
		decimals = decimalPicker.getValue();
		// For example, digits 1, 2 and 2 give 10 + 2 + 0.2 = 12.2; the sum is computed as a double
		// and narrowed to float.
		float value = (float) (tens * 10 + ones + 0.1 * decimals);
		return value;
	}

	public void setListener(StorageQuotaListener listener) {
		this.listener = listener;
	}

	public void setQuota(float quota) {
		// The cast happens before the division: 12.2 becomes 12, and 12 / 10 gives 1 ten.
		tens = (int) quota / 10;
		// The shortest decimal form of the float is used, so 12.2 gives 122 tenths, not 121.
		int tenths = new BigDecimal(Float.toString(quota)).movePointRight(1).intValue();
		// With 122 tenths, ones is 12 % 10 = 2 and decimals is 122 % 10 = 2.
		ones = tenths / 10 % 10;
		decimals = tenths % 10;
	}
}
