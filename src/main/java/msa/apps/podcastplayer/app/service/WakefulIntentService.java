/*
 * Keeps the CPU and Wi-Fi awake while a subclass's doWork runs. Each start command acquires a
 * reference-counted partial wake lock and a full Wi-Fi lock. Both locks are created lazily once
 * and shared statically by all subclasses. Each handled intent releases one reference of each in a
 * finally block, so acquires and releases stay paired.
 */
package msa.apps.podcastplayer.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

abstract public class WakefulIntentService extends IntentService {
	private static PowerManager.WakeLock wakeLock=null;
	private static WifiManager.WifiLock wifiLock=null;

	protected abstract void doWork(Intent intent);
	
	public WakefulIntentService(String name) {
		super(name);
	}
	
	/**
	 * Synchronized so concurrent callers create only one lock.
	 */
	synchronized private static PowerManager.WakeLock getWakeLock(Context context) {
		if (wakeLock==null) {
			PowerManager pm=
				(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		
			wakeLock=
				pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"msa.apps.podcastplayer.service.WakefulIntentService.wakelock");
			// With reference counting, each acquire needs its own release, so two queued intents
			// hold the lock until both finish.
			wakeLock.setReferenceCounted(true);
		}
		
		return(wakeLock);
	}
	synchronized private static WifiManager.WifiLock getWifiLock(Context context) {
		if (wifiLock==null) {
			WifiManager pm=
				 (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
			wifiLock= pm.createWifiLock(WifiManager.WIFI_MODE_FULL, 
					"msa.apps.podcastplayer.service.WakefulIntentService.wifilock");
			wifiLock.setReferenceCounted(true);
		}
		
		return(wifiLock);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Context context = getApplicationContext();
			PowerManager.WakeLock mgr=getWakeLock(context);
		
			mgr.acquire();
	
			WifiManager.WifiLock wifiLock = getWifiLock(context);
			wifiLock.acquire();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		super.onStartCommand(intent, flags, startId);
	
		// Redelivery lets an interrupted intent run again after the process is killed.
		return(START_REDELIVER_INTENT);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			doWork(intent);
		} finally {
			Context context = getApplicationContext();
			try {
				PowerManager.WakeLock mgr=getWakeLock(context);
		
				// The isHeld check skips the release when no reference is held, for example after
				// acquisition failed.
				if (mgr.isHeld()) {
					mgr.release();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				WifiManager.WifiLock wifiLock = getWifiLock(context);
				if(wifiLock.isHeld())
					wifiLock.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
