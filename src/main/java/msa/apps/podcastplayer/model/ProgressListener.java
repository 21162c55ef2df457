/*
 * Callback for refresh progress; SubscriptionManager also sends negative progress values with a
 * null name as status signals.
 */
package msa.apps.podcastplayer.model;

public interface ProgressListener {
	public void onProgress( int progress, int max, String episodeName );
}
