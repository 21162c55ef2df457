/*
 * Callback pair for the controls being shown and for their hiding having finished.
 */
package podcast.widget.video;

public interface ControlVisibilityListener {

    void onShow();

    void onHideComplete();
}
