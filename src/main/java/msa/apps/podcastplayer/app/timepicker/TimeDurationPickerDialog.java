/*
 * DialogFragment for picking a whole number from 0 to 99 with two one-digit pickers, one for tens
 * and one for units. Callers set the title, unit label, starting value and listener before showing
 * it. onActivityCreated applies them to the inflated layout and wires the OK and cancel listeners.
 * OK reads the pickers through getSelectedValue and reports the number to the TimeSetListener.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sydevex.app.R;

/**
 * Time duration picker dialog
 *
 */
public class TimeDurationPickerDialog extends DialogFragment {
    private CharSequence title;
    private String unitText = "";
    private int tens;
    private int units;
    /**
     * Package-visible so OkClickListener can reach it; it may stay null.
     */
    TimeSetListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_duration_picker_dlg, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(title);
        final View view = getView();
        final Button cancel = (Button) view.findViewById(R.id.button_auth_cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        final Button ok = (Button) view.findViewById(R.id.button_auth_ok);
        ok.setOnClickListener(new OkClickListener(this));
        TextView unit = (TextView) view.findViewById(R.id.textView_unit);
        unit.setText(unitText);
        NumberPicker np1 = (NumberPicker) view.findViewById(R.id.numberPicker_ten);
        // Each picker covers one digit from 0 to 9, so the combined result is 0 to 99.
        np1.setMaxValue(9);
        np1.setMinValue(0);
        NumberPicker np2 = (NumberPicker) view.findViewById(R.id.numberPicker_single);
        np2.setMaxValue(9);
        np2.setMinValue(0);
        np1.setValue(this.tens);
        np2.setValue(this.units);
    }

    public void setDialogTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Needs the dialog's view, so it works only while the dialog is shown. Tens 4 and units 7 give
     * 47.
     */
    final int getSelectedValue() {
        final View view = getView();
        NumberPicker numberPickerTen = (NumberPicker) view.findViewById(R.id.numberPicker_ten);
        NumberPicker numberPickerSingle = (NumberPicker) view.findViewById(R.id.numberPicker_single);
        this.tens = numberPickerTen.getValue();
        this.units = numberPickerSingle.getValue();
        return this.tens * 10 + this.units;
    }

    public void setUnitText(String string) {
        this.unitText = string;
    }

    public void setTimeSetListener(TimeSetListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        // Integer division splits the value into digits: 47 gives tens 4 and units 7. The pickers
        // only take them up when onActivityCreated runs next.
        this.tens = value / 10;
        this.units = value - this.tens * 10;
    }

}
