/*
 * After boot, re-arms stored radio alarms if one is set, then initializes the database and
 * schedules feed fetching with the global refresh interval through scheduleIfAbsent. Errors in the
 * second step are only printed, and the alarms have already been restored by then.
 */
package msa.apps.podcastplayer.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import msa.apps.podcastplayer.alarm.RadioAlarmHelper;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.SubscriptionManager;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (RadioAlarmHelper.Instance.isAlarmSet(context)) {
			RadioAlarmHelper.Instance.resetAlarms(context);
		}
		
		try {
			DbManager.INSTANCE.init(context);
			FetchScheduler.scheduleIfAbsent(context, SubscriptionManager.Instance.getGlobalRefreshInterval());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
