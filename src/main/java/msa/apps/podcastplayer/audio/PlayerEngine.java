/*
 * Playback engine selection from a stored code: 1 gives ExoPlayer, and any other value gives
 * MediaPlayer.
 */
package msa.apps.podcastplayer.audio;

public enum PlayerEngine {
	MediaPlayer(0),
	ExoPlayer(1);
	
	private int value;

	private PlayerEngine(int value) {
		this.value = value;
	}

	public static PlayerEngine fromValue(int value) {
		if (value == 1) return ExoPlayer; 
		return PlayerEngine.MediaPlayer;
	}
}
