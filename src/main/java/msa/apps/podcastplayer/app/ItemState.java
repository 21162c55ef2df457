/*
 * Holds one list item's state: a selection flag and a label that starts as null.
 */
package msa.apps.podcastplayer.app;

public class ItemState {
    public boolean selected;
    final EpisodeListFragment owner;
    public String label;
    public ItemState(final EpisodeListFragment owner1) {
        owner = owner1;
        label = null;
    }

}
