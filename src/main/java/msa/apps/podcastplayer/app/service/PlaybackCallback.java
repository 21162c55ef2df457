/*
 * Interface that the sleep-timer controller calls to show, update and hide a countdown.
 */
package msa.apps.podcastplayer.app.service;

/**
 * Receives the sleep-timer countdown from PlayBackServiceController, on the main thread.
 */
public interface PlaybackCallback {
    /**
     * Called when the timer starts, and also on registering while a timer is already running.
     */
    void showCountdown();

    /** The timer was cancelled. */
    void hideCountdown();

    /** Milliseconds left until playback stops. */
    void updateCountdown(long millis);

    /** The timer ran out or playback was stopped. */
    void hideCountdownOnStop();
}
