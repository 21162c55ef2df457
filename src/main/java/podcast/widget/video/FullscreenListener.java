/*
 * Callback told whether the view has entered or left fullscreen.
 */
package podcast.widget.video;

public interface FullscreenListener {

    void onFullscreenChanged(boolean fullscreen);
}
