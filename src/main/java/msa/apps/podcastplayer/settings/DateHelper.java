package msa.apps.podcastplayer.settings;

import java.util.Calendar;

public class DateHelper {
    /**
     * Compares year and day of year in the default time zone; a timestamp of zero or below returns false.
     */
    public static boolean isToday(long timestamp){
        if (timestamp > 0) {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(timestamp);
            int dayOfYear = today.get(Calendar.DAY_OF_YEAR);
            int year = today.get(Calendar.YEAR);
            today.setTimeInMillis(System.currentTimeMillis());
            return (dayOfYear == today.get(Calendar.DAY_OF_YEAR) && year == today.get(Calendar.YEAR));
        }
        // Invalid result for invalid timestamp
        return false;
    }
}
