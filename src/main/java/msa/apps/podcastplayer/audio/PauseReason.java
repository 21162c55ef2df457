/*
 * Pause reasons for the player: PLAYING has bitWord 0, and each other reason has a distinct single
 * bit, from 1 up to 32.
 */
package msa.apps.podcastplayer.audio;

public enum PauseReason {
	PLAYING(0),
	PAUSED_BY_USER(1),
	PAUSED_AUDIO_LOSS(2),
    PAUSED_BY_HEADSET_DISCONNECTION(4),
    PAUSED_BY_BLUETOOTH_HEADSET_DISCONNECTION(8),
    PAUSED_AUDIO_BECOMING_NOISY(16),
	PAUSED_AUDIO_VOLUME_ZERO(32);
    
    int bitWord;
    
    private PauseReason(int bit) {
        this.bitWord = bit;
    }
}
