package msa.apps.podcastplayer.app.cast;

/**
 * Cast media source type
 *
 */
public enum MediaSourceType {
    /**
     * Anything other than PODCAST is loaded as a radio stream.
     */
    PODCAST, RADIO
}
