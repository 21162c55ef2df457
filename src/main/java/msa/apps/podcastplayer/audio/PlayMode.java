/*
 * Playlist or single-item mode, stored as 0 or 1; fromValue maps 1 to SINGLE and any other value
 * to PLAYLIST.
 */
package msa.apps.podcastplayer.audio;

public enum PlayMode {
	PLAYLIST(0),
	SINGLE(1);

	private int value;

	private PlayMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
	
	public static PlayMode fromValue(int value) {
		if (value == 1) return SINGLE; 
		return PlayMode.PLAYLIST;
	}
}
