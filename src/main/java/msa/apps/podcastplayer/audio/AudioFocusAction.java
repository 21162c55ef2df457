/*
 * Maps stored integer codes to audio focus actions; fromValue scans every constant and falls back
 * to Duck for any code that matches none.
 */
package msa.apps.podcastplayer.audio;

public enum AudioFocusAction {
	Duck(0),
	Pause(1),
	Rewind(2);

	private int value;

	private AudioFocusAction(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
	
	public static AudioFocusAction fromValue(int value) {
		for (AudioFocusAction type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return AudioFocusAction.Duck;
	}
}
