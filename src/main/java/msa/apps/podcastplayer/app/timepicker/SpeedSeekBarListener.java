/*
 * Turns seek-bar progress into a playback speed, updates the label and reports the speed to the
 * dialog's listener while the user drags.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.widget.SeekBar;
import android.widget.TextView;

class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PlaybackSpeedDialog owner;
	final TextView speedLabel;

	SpeedSeekBarListener(PlaybackSpeedDialog owner, TextView speedLabel) {
		this.owner = owner;
		this.speedLabel = speedLabel;
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic changes such as the initial setProgress are ignored, and without a listener
		// the label is not updated either.
		if (fromUser && owner.listener != null) {
			// This reverses the mapping in PlaybackSpeedDialog: progress 10 gives (10 + 5) / 10 =
			// 1.5x.
			float speed = (float) (((progress + 5) / 10.0));
			speedLabel.setText(String.format("%.1fx", speed));
			owner.listener.onSpeedChanged(speed);
		}
	}
}
