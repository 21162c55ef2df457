/*
 * Immutable wrapper around one long timestamp, returned by its getter.
 */
package msa.apps.podcastplayer.event;

public class Timestamp {
    private final long timestamp;

    public Timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
