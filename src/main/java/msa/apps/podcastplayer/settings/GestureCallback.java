/*
 * Receives swipe direction codes and double taps from SwipeGestureListener.
 */
package msa.apps.podcastplayer.settings;

public interface GestureCallback {

    void onSwipe(int direction);

    void onDoubleTap2();
}
