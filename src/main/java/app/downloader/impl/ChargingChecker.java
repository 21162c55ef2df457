/*
 * Reports whether the device battery is charging by reading the sticky battery-status broadcast,
 * counting both the charging and the full status as charging.
 */
package app.downloader.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class ChargingChecker {

    public static boolean isCharging(Context context) {
        // Passing a null receiver registers nothing and only returns the most recent sticky
        // battery broadcast.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL);
        int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
        }

        return isCharging;
    }
}
