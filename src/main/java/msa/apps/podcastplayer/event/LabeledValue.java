/*
 * Immutable record of a label, an enabled flag and a value, all fixed in the constructor; the
 * label and the value are read back through getters.
 */
package msa.apps.podcastplayer.event;

public class LabeledValue {
    private final String label;
    private final boolean enabled;
    private final String value;

    public LabeledValue(String label, boolean enabled, String value) {
        this.label = label;
        this.enabled = enabled;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
