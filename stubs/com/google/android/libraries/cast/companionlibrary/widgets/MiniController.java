// Stand-in for the Cast Companion Library's MiniController (not served): an empty view a layout can
// hold. No device is connected, so it has nothing to show.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * An empty view here; the library's MiniController inflates its own controls.
 */
public class MiniController extends RelativeLayout implements a_2 {
    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shown or gone. */
    public void c(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
