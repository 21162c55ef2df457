package podcast.widget.video;

/**
 * Player operations the controller needs; positions and durations are in milliseconds.
 */
public interface PlayerControl {

    /**
     * Sets the media playback speed.
     *
     * @param rate the playback speed to set
     */
    void setPlaybackRate(float rate);

    /**
     * Seek to the given position in the media.
     *
     * @param millis the position in the media to seek to
     */
    void setCurrentPosition(int millis);

    /**
     * Checks whether the media is currently playing.
     *
     * @return True if the media is playing, false otherwise
     */
    boolean isPlaying();

    /**
     * Start the media playback.
     */
    void start();

    /**
     * Pause the media playback.
     */
    void pause();

    /**
     * Get the current position of the media playback.
     *
     * @return the position in milliseconds
     */
    int getPosition();

    /**
     * Get the duration of the media.
     *
     * @return the media duration in milliseconds
     */
    int getVideoDuration();

    /**
     * Get the current percentage of media that is buffered
     */
    int getBufferPercentage();

    /**
     * Check if the media is expected to be pausable.
     *
     * @return True if it is pausable, false otherwise
     */
    boolean canPause();
}
