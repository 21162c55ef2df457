/*
 * Single-method callback fired when something is hidden.
 */
package podcast.widget.video;

public interface HideListener {

    void onHide();
}
