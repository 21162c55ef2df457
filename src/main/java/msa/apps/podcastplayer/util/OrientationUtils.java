package msa.apps.podcastplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Helper class to handle screen orientation changes
 */
public class OrientationUtils {

	/**
	 * Check whether the current configuration is in landscape mode.
	 */
	public static boolean isLandscape(Context context) {
		// Square or undefined orientations return false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * lock the device into landscape mode.
	 * 
	 * @param activity
	 */
	public static void setLandscape(Activity activity) {
		// The lock lasts until unlockOrientation or another request changes it.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * lock the device into portrait mode.
	 * 
	 * @param activity
	 */
	public static void setPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * let the system choose the orientation.
	 * 
	 * @param activity
	 */
	public static void unlockOrientation(Activity activity) {
		// UNSPECIFIED hands the orientation choice back to the system and clears any earlier
		// landscape or portrait lock.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
