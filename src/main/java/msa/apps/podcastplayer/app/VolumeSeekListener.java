/*
 * Sets the music stream volume from user drags on a seek bar. The progress value is passed through
 * unchanged as the volume index, so the bar's range decides which volumes can be reached.
 * FLAG_PLAY_SOUND plays a feedback sound on each change.
 */
package msa.apps.podcastplayer.app;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final NowPlayingFragment owner;
    final AudioManager audioManager;

    VolumeSeekListener(final NowPlayingFragment owner1, final AudioManager audioManager) {
        owner = owner1;
        this.audioManager = audioManager;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress changes made from code are ignored, so moving the bar from code leaves the
        // volume alone.
        if (fromUser) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }
}
