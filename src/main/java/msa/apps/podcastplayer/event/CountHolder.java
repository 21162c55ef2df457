/*
 * Holds one immutable count, set in the constructor and never exposed through an accessor.
 */
package msa.apps.podcastplayer.event;

public class CountHolder {
    private final int count;

    public CountHolder(int count) {
        this.count = count;
    }

}
