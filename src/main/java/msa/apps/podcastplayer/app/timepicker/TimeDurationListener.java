/*
 * Receives the 0 to 99 value chosen in the duration dialog.
 */
package msa.apps.podcastplayer.app.timepicker;

public interface TimeDurationListener {
	void onValueSet(int value);
}
