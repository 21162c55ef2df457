/*
 * Wraps a varargs String array, keeping the array reference as passed, with no accessor.
 */
package msa.apps.podcastplayer.event;

public class StringArray {
    private final String[] values;

    public StringArray(String... values) {
        this.values = values;
    }
}
