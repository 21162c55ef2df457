/*
 * Receives the JSON form of the key mapping after it is saved.
 */
package msa.apps.podcastplayer.app.timepicker;

public interface BluetoothKeyMapListener {
	void onKeyMapChanged(String json);
}
