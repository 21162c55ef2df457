/*
 * Dialog that lets the user choose what the Previous, Rewind, Forward and Next actions do. Four
 * spinners are inflated, then set from the current ActionMapping. Pressing OK writes each spinner
 * back through ActionMapping.setMapping, serialises the whole mapping to JSON and hands it to the
 * optional listener. Cancel only dismisses. The position-to-action tables in populateSpinners and
 * saveKeyMapping must stay identical, or a saved choice will reappear as a different one.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.ActionMapping;
import msa.apps.podcastplayer.settings.PlaybackAction;
import msa.apps.podcastplayer.util.DebugLog;

public class BluetoothKeyMappingDialog extends DialogFragment {
	private Spinner forwardSpinner;
	private Spinner rewindSpinner;
	private Spinner nextSpinner;
	private Spinner previousSpinner;
	/**
	 * Optional; when it is null, saving still updates ActionMapping but no one is notified.
	 */
	private BluetoothKeyMapListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The spinner references are cached here because populateSpinners and saveKeyMapping both
		// read them later.
		View v = inflater.inflate(R.layout.bluetooth_key_mapping, container);
		previousSpinner = (Spinner) v.findViewById(R.id.spinner_action_prev);
		rewindSpinner = (Spinner) v.findViewById(R.id.spinner_action_fr);
		forwardSpinner = (Spinner) v.findViewById(R.id.spinner_action_ff);
		nextSpinner = (Spinner) v.findViewById(R.id.spinner_action_next);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This needs the fragment to be shown as a dialog, since getDialog() returns null
		// otherwise.
		getDialog().setTitle(R.string.bluetooth_key_mapping);
		View view = getView();
		Button cancelButton = (Button) view.findViewById(R.id.button_map_cancel);
		cancelButton.setOnClickListener(new KeyMapCancelListener(this));
		Button okButton = (Button) view.findViewById(R.id.button_map_ok);
		okButton.setOnClickListener(new KeyMapOkListener(this));
		// This runs after the buttons are wired and relies on the spinners found in onCreateView.
		populateSpinners();
	}

	/**
	 * KeyMapOkListener calls this before dismissing. For Previous and Rewind, position 0 means
	 * Previous, 1 means Rewind and any other position means None. For Forward and Next, 0 means
	 * Forward, 1 means Next and anything else means None. For example, position 1 on the previous
	 * spinner maps Previous to Rewind, and position 2 on the next spinner maps Next to None.
	 */
	final void saveKeyMapping() {
		int value = previousSpinner.getSelectedItemPosition();
		if (value == 0) {
			ActionMapping.setMapping(PlaybackAction.Previous, PlaybackAction.Previous);
		} else if (value == 1) {
			ActionMapping.setMapping(PlaybackAction.Previous, PlaybackAction.Rewind);
		} else {
			ActionMapping.setMapping(PlaybackAction.Previous, PlaybackAction.None);
		}
		value = rewindSpinner.getSelectedItemPosition();
		if (value == 0) {
			ActionMapping.setMapping(PlaybackAction.Rewind, PlaybackAction.Previous);
		} else if (value == 1) {
			ActionMapping.setMapping(PlaybackAction.Rewind, PlaybackAction.Rewind);
		} else {
			ActionMapping.setMapping(PlaybackAction.Rewind, PlaybackAction.None);
		}
		value = forwardSpinner.getSelectedItemPosition();
		if (value == 0) {
			ActionMapping.setMapping(PlaybackAction.Forward, PlaybackAction.Forward);
		} else if (value == 1) {
			ActionMapping.setMapping(PlaybackAction.Forward, PlaybackAction.Next);
		} else {
			ActionMapping.setMapping(PlaybackAction.Forward, PlaybackAction.None);
		}
		value = nextSpinner.getSelectedItemPosition();
		if (value == 0) {
			ActionMapping.setMapping(PlaybackAction.Next, PlaybackAction.Forward);
		} else if (value == 1) {
			ActionMapping.setMapping(PlaybackAction.Next, PlaybackAction.Next);
		} else {
			ActionMapping.setMapping(PlaybackAction.Next, PlaybackAction.None);
		}
		// The JSON is built after all four updates, so the listener gets the full mapping in one
		// snapshot.
		String json = ActionMapping.toJson();
		DebugLog.debug("btJson " + json);
		if (listener != null) {
			listener.onKeyMapChanged(json);
		}
	}

	private void populateSpinners() {
		// Previous and Rewind share one adapter and one item list, so both spinners offer the same
		// three choices in the same order.
		String[] prevRevteItems = getResources().getStringArray(R.array.bluetooth_key_map_pre_rewind);
		PreRewindAdapter prevRewindAdapter = new PreRewindAdapter(this, getActivity(),
				R.layout.simple_spinner_item, prevRevteItems);
		previousSpinner.setAdapter(prevRewindAdapter);
		// Any resolved action other than Previous or Rewind, including None, selects position 2.
		PlaybackAction action = ActionMapping.resolve(PlaybackAction.Previous);
		if (action == PlaybackAction.Previous) {
			previousSpinner.setSelection(0);
		} else if (action == PlaybackAction.Rewind) {
			previousSpinner.setSelection(1);
		} else {
			previousSpinner.setSelection(2);
		}
		previousSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		rewindSpinner.setAdapter(prevRewindAdapter);
		action = ActionMapping.resolve(PlaybackAction.Rewind);
		if (action == PlaybackAction.Previous) {
			rewindSpinner.setSelection(0);
		} else if (action == PlaybackAction.Rewind) {
			rewindSpinner.setSelection(1);
		} else {
			rewindSpinner.setSelection(2);
		}
		// Forward and Next share the second adapter, whose positions are Forward, Next and None.
		String[] nextFfItems = getResources().getStringArray(R.array.bluetooth_key_map_next_forward);
		NextForwardAdapter nextFfAdapter = new NextForwardAdapter(this, getActivity(),
				R.layout.simple_spinner_item, nextFfItems);
		forwardSpinner.setAdapter(nextFfAdapter);
		action = ActionMapping.resolve(PlaybackAction.Forward);
		if (action == PlaybackAction.Forward) {
			forwardSpinner.setSelection(0);
		} else if (action == PlaybackAction.Next) {
			forwardSpinner.setSelection(1);
		} else {
			forwardSpinner.setSelection(2);
		}
		nextSpinner.setAdapter(nextFfAdapter);
		action = ActionMapping.resolve(PlaybackAction.Next);
		if (action == PlaybackAction.Forward) {
			nextSpinner.setSelection(0);
		} else if (action == PlaybackAction.Next) {
			nextSpinner.setSelection(1);
		} else {
			nextSpinner.setSelection(2);
		}
	}

	/**
	 * Builds a one-line summary of the form "<previous label> -> <label of mapped action>; " for
	 * each of the four actions in turn. The last part ends with ". " instead of "; ". Because it
	 * reads ActionMapping directly, it needs no dialog instance and reflects whatever mapping is
	 * currently stored.
	 */
	public static String describeKeyMapping(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.previous)).append(" -> ")
				.append(context.getString(ActionMapping.resolve(PlaybackAction.Previous).getLabelResId())).append("; ");
		sb.append(context.getString(R.string.fast_rewind)).append(" -> ")
				.append(context.getString(ActionMapping.resolve(PlaybackAction.Rewind).getLabelResId())).append("; ");
		sb.append(context.getString(R.string.fast_forward)).append(" -> ")
				.append(context.getString(ActionMapping.resolve(PlaybackAction.Forward).getLabelResId())).append("; ");
		sb.append(context.getString(R.string.next)).append(" -> ")
				.append(context.getString(ActionMapping.resolve(PlaybackAction.Next).getLabelResId())).append(". ");

		return sb.toString();
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setListener(BluetoothKeyMapListener listener) {
		this.listener = listener;
	}

}
