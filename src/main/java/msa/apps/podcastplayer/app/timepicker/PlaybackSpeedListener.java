/*
 * Receives each new speed while the user drags the speed seek bar.
 */
package msa.apps.podcastplayer.app.timepicker;

public interface PlaybackSpeedListener {
	void onSpeedChanged(float speed);
}
