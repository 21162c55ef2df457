/*
 * Reports whether the device is charging by reading the sticky battery-changed broadcast, counting
 * a full battery as charging.
 */
package msa.apps.podcastplayer.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtil {
	public static boolean isCharging(Context context) {
	    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // Registering a null receiver returns the last sticky battery intent without subscribing
	    // to updates.
	    Intent batteryStatus = context.registerReceiver(null, ifilter);

	    // A missing extra yields -1, which matches neither status, so the result is false.
	    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
	                         status == BatteryManager.BATTERY_STATUS_FULL;

	    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    if(chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
	    }

	    return isCharging;
	}
}
