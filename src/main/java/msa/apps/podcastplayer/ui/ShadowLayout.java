/*
 * Gives the frame a 6 dp elevation with an outline matching its bounds on API 21 and later; older
 * versions draw no shadow.
 */
package msa.apps.podcastplayer.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A frame that casts a shadow under its content (the podcast artwork in the episode list header).
 */
public class ShadowLayout extends FrameLayout {

	public ShadowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Elevation and outline providers exist only from API 21; density turns 6 dp into pixels.
		if (Build.VERSION.SDK_INT >= 21) {
			setOutlineProvider(ViewOutlineProvider.BOUNDS);
			setElevation(6 * getResources().getDisplayMetrics().density);
		}
	}
}
