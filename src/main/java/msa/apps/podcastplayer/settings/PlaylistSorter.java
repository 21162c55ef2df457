/*
 * Turns a raw collection of order values into an int array, keeping iteration order.
 */
package msa.apps.podcastplayer.settings;

import java.util.Collection;

/**
 * Playlist order values for a manual reorder.
 */
public class PlaylistSorter {

    /**
     * The order values in the collection's iteration order, which is the order the rows were
     * visited in, so the first slot is the one nearest to where the moved items go.
     */
    public static int[] toOrderArray(Collection orders) {
        int[] result = new int[orders.size()];
        int i = 0;
        for (Object order : orders) {
            // Each element is unboxed as Integer, so another type throws ClassCastException and a
            // null throws NullPointerException; an empty collection gives an empty array.
            result[i++] = (Integer) order;
        }
        return result;
    }
}
