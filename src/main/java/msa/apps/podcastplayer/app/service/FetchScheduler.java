/*
 * Manages one repeating alarm that starts FetchAlarmService for periodic fetches. All three
 * helpers build the PendingIntent with request code 1011 and the same target service, so they
 * refer to the same alarm; intent flags play no part in that matching. scheduleIfAbsent keeps an
 * existing alarm, while reschedule cancels first so a new interval takes effect.
 */
package msa.apps.podcastplayer.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import msa.apps.podcastplayer.model.RefreshInterval;

public class FetchScheduler {

    public static void scheduleIfAbsent(Context context, RefreshInterval refreshInterval) {
        if (!isScheduled(context)) schedule(context, refreshInterval);
    }

    public static void reschedule(Context context, RefreshInterval refreshInterval) {
        cancel2(context);
        schedule(context, refreshInterval);
    }
    private static void schedule(Context context, RefreshInterval refreshInterval) {
    	if(refreshInterval == RefreshInterval.SYSTEM_DEFAULT)
    		refreshInterval = RefreshInterval.EVERY_THREE_HOUR;
        try {
	        Intent intent = new Intent(context, FetchAlarmService.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
	        		Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pendingIntent = PendingIntent.getService(context, 1011, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        // The first alarm fires about ten minutes from now and wakes the device, then repeats
	        // every interval-hours hours; a three-hour interval gives 3 *
	        // AlarmManager.INTERVAL_HOUR.
	        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
	                                         System.currentTimeMillis() + 1000 * 60 * 10,
	                                         AlarmManager.INTERVAL_HOUR * refreshInterval.getHours(),
	             pendingIntent);
        } catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    private static void cancel2(Context context) {
    	try {
	        PendingIntent pendingIntent = PendingIntent.getService(
	        		context, 
	        		1011, 
	        		new Intent(context, FetchAlarmService.class),
	                PendingIntent.FLAG_CANCEL_CURRENT);
	
	        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.cancel(pendingIntent);
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    private static boolean isScheduled(Context context) {
        // FLAG_NO_CREATE returns null rather than creating an intent when no match exists, so a
        // non-null result means the alarm is set.
        return PendingIntent.getService(
        		context,  
        		1011,  
        		new Intent(context, FetchAlarmService.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }
}
