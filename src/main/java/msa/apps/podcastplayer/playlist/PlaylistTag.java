/*
 * Value object for one playlist: name and id never change after construction, while showOrder can
 * be rewritten when playlists are reordered.
 */
package msa.apps.podcastplayer.playlist;

/**
 * A playlist: its name, its id (the playlist_state of its entries) and its position in the list of
 * playlists.
 */
public class PlaylistTag {
    private final String name;
    private final long id;
    private int showOrder;

    public PlaylistTag(String name, long id, int showOrder) {
        this.name = name;
        this.id = id;
        this.showOrder = showOrder;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public int getShowOrder() {
        return showOrder;
    }

    /**
     * No range check here; callers decide the numbering.
     */
    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * The name, as list adapters show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
