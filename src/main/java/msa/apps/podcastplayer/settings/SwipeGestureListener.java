/*
 * Turns raw touch events into swipe and double-tap callbacks, and rewrites each event's action so
 * the host's normal handling does not also act on a recognized gesture. The host must pass every
 * event to handleTouch, which feeds the GestureDetector. The detector's calls into onFling and the
 * tap methods decide, through their return values and the singleTapUp flag, how the event is
 * rewritten. A confirmed single tap is re-dispatched through the activity carrying a marker
 * action.
 */
package msa.apps.podcastplayer.settings;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends
        GestureDetector.SimpleOnGestureListener {

    /**
     * Distances are in the coordinates MotionEvent reports. A fling must exceed the minimum on one
     * axis and stay within 350 on both axes.
     */
    private int minSwipeDistance = 150;
    private int maxSwipeDistance = 350;
    private int minVelocity = 100;

    /**
     * Selects how handleTouch rewrites events. It has no setter and starts at 2.
     */
    private int touchMode = 2;

    private boolean enabled = true;
    private boolean singleTapUp = false;
    private GestureDetector detector;
    private GestureCallback callback;
    private Activity activity;

    public SwipeGestureListener(Activity activity, GestureCallback callback) {
        this.activity = activity;
        detector = new GestureDetector(activity, this);
        this.callback = callback;

    }

    public void handleTouch(MotionEvent ev) {

        // While disabled, events pass through untouched and the detector sees nothing.
        if (!enabled) return;

        boolean result = detector.onTouchEvent(ev);
        if (touchMode == 1) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        } else if (touchMode == 2) {
            // -13 marks the event re-dispatched by onSingleTapConfirmed. It is checked before
            // result so the marker is always replaced.
            if (ev.getAction() == -13) {
                ev.setAction(MotionEvent.ACTION_UP);
            } else if (result) {
                //A gesture was detected
                ev.setAction(MotionEvent.ACTION_CANCEL);
            } else if (singleTapUp) {
                ev.setAction(MotionEvent.ACTION_DOWN);
                // Clearing the flag limits the rewrite to the one event after a single tap up.
                singleTapUp = false;
            }
        }

    }

    /**
     * There is no check against maxSwipeDistance, so a minimum of 350 or more means no fling ever
     * reports a swipe.
     */
    public void setMinSwipeDistance(int min) {
        minSwipeDistance = min;
    }

    public void setMinVelocity(int min) {
        minVelocity = min;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        boolean result = false;

        float xDist = Math.abs(e1.getX() - e2.getX());
        float yDist = Math.abs(e1.getY() - e2.getY());

        // Either axis over 350 rejects the fling outright, even a strong one along the other axis.
        if (xDist > maxSwipeDistance || yDist > maxSwipeDistance) return false;

        velocityX = Math.abs(velocityX);
        velocityY = Math.abs(velocityY);

        // Horizontal wins when both axes qualify. Example: x goes from 400 to 200 (200 > 150), y
        // moves 40, and velocityX -800 becomes 800 > 100. onSwipe(3) is called, and returning true
        // makes handleTouch cancel the event.
        if (velocityX > minVelocity && xDist > minSwipeDistance) {
            if (e1.getX() > e2.getX()) // right to left
                callback.onSwipe(3);
            else
                callback.onSwipe(4);
            result = true;
        } else if (velocityY > minVelocity && yDist > minSwipeDistance) {
            if (e1.getY() > e2.getY()) // bottom to up
                callback.onSwipe(1);
            else
                callback.onSwipe(2);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        singleTapUp = true;
        // Returning false leaves the event unconsumed, and the flag makes handleTouch rewrite the
        // current event.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        callback.onDoubleTap2();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returning true for every event of the double tap makes handleTouch cancel each of them.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // GestureDetector calls this only after ruling out a double tap.
        if (touchMode == 2) {
            // re-dispatch the tap with a marker action that handleTouch turns into ACTION_UP
            e.setAction(-13);
            activity.dispatchTouchEvent(e);
        }
        return false;
    }
}
