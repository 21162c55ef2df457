/*
 * Video layout modes, each carrying an int code from 0 to 4 in a private field.
 */
package podcast.widget.video;

public enum LayoutMode {
    VIDEO_LAYOUT_ORIGIN(0),
    VIDEO_LAYOUT_AUTO_FIT(1),
    VIDEO_LAYOUT_STRETCH(2),
    VIDEO_LAYOUT_FIT_WIDTH(3),
    VIDEO_LAYOUT_FIT_HEIGHT(4);

    private final int value;

    LayoutMode(int value) {
        this.value = value;
    }
}
