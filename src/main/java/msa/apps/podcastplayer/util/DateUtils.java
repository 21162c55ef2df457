/*
 * Formats times as local-time strings with minute precision.
 */
package msa.apps.podcastplayer.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class to format date.
 */
public class DateUtils {
	public static String getCurrentTimestamp() {
		return formatTimestamp(System.currentTimeMillis());
	}

	public static String formatTimestamp(long time) {
		// The pattern yields twelve digits in the default time zone. Creating a new formatter on
		// each call means no SimpleDateFormat instance is shared between threads.
		String str = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(time));
		return str;
	}
}
