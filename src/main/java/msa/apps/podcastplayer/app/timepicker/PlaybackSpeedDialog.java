/*
 * Shows a dialog with a seek bar for playback speed, starting from the stored preference.
 * SpeedSeekBarListener converts each user move of the bar and reports it straight to the listener.
 * The single Close button only dismisses, so there is no confirm or cancel step.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;

public class PlaybackSpeedDialog {
	/**
	 * Package-visible so SpeedSeekBarListener can read it; it may be null.
	 */
	PlaybackSpeedListener listener;

	public void showSpeedDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.variable_playback_speed);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.seekbar_playback_speed, null);
		builder.setView(layout);
		// progress 0 stands for 0.5x, each step adds 0.1x
		int seekIndex = (int) Math.round(AppPreferences.getVariablePlaybackSpeed() * 10.0 - 5.0);
		TextView speedTextView = (TextView) layout.findViewById(R.id.textView_speed);
		speedTextView.setText(String.format("%.1fx", AppPreferences.getVariablePlaybackSpeed()));
		SeekBar seek = (SeekBar) layout.findViewById(R.id.seekBar_level);
		seek.setProgress(seekIndex);
		seek.setOnSeekBarChangeListener(new SpeedSeekBarListener(this, speedTextView));
		builder.setPositiveButton(R.string.close, new SpeedDialogCloseListener(this));
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	public void setListener(PlaybackSpeedListener listener) {
		this.listener = listener;
	}
}
