/*
 * SeekBar listener for the radio player that turns user drags into music stream volume changes.
 * The owner fragment is stored but not used by the shown methods.
 */
package msa.apps.podcastplayer.app;

import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * Applies seek bar moves to the music stream volume.
 */
class RadioVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final RadioPlayerFragment owner;
    final AudioManager audioManager;

    RadioVolumeSeekListener(RadioPlayerFragment owner, AudioManager audioManager) {
        this.owner = owner;
        this.audioManager = audioManager;
    }

    @Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags change the volume, not progress set in code. FLAG_PLAY_SOUND plays a
		// feedback tone.
		if(fromUser) {
			// Progress is used directly as the stream volume index, with no scaling. For example,
			// progress 7 sets index 7, so the bar's range has to match the stream's range.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
					AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * No action is needed at touch start or stop, because the volume follows each progress change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
