/*
 * A callback contract that delivers a single chosen string value.
 */
package msa.apps.podcastplayer.app.preferences;

public interface StringResultListener {
	public void onStringSelected(String val);
}
