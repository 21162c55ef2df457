/*
 * Two resume modes stored as 0 and 1; fromValue maps 1 to MARK_AS_COMPLETED and any other code to
 * REMEMBER_CURRENT_PLAY_POSITION.
 */
package msa.apps.podcastplayer.audio;

public enum ResumeMode {
    REMEMBER_CURRENT_PLAY_POSITION(0),
    MARK_AS_COMPLETED(1);
    
    private int value;
    
    private ResumeMode(int value) {
        this.value = value;
    }
    
    public static ResumeMode fromValue(int value) {
        if (value == 0) return REMEMBER_CURRENT_PLAY_POSITION;
        else if (value == 1) return MARK_AS_COMPLETED; 
        return REMEMBER_CURRENT_PLAY_POSITION;
    }
}
