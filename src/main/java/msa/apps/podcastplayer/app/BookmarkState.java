/*
 * Holds the station id shown by the fragment and whether that station is bookmarked.
 */
package msa.apps.podcastplayer.app;

class BookmarkState {
    public String stationId;
    public boolean bookmarked;
    final RadioPlayerFragment owner;

    BookmarkState(RadioPlayerFragment owner) {
        this.owner = owner;
    }
}
