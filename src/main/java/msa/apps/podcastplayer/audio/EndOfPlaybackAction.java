/*
 * Maps stored integer codes to end-of-playback actions; fromValue scans every constant and returns
 * Pause for an unmatched code, so fromValue(7) gives Pause.
 */
package msa.apps.podcastplayer.audio;

public enum EndOfPlaybackAction {
	Pause(0),
	Stop(1),
	KeepPlaying(2);

	private int value;

	private EndOfPlaybackAction(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
	
	public static EndOfPlaybackAction fromValue(int value) {
		for (EndOfPlaybackAction type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return EndOfPlaybackAction.Pause;
	}
}
