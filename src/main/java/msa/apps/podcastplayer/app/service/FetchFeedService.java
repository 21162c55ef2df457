/*
 * Performs a feed refresh. doWork loads list settings, does one-time database and download-manager
 * setup, and runs refreshFeeds unless refreshing is limited to charging and the device isn't
 * charging. refreshFeeds starts MsaDownloaderService, asks SubscriptionManager to refresh with the
 * update-service trigger, then reads the updated items and, if enabled, posts one notification
 * listing them. Failures in starting the downloader or in the refresh are printed and don't stop
 * later steps; any other exception ends doWork at its catch.
 */
package msa.apps.podcastplayer.app.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import java.util.Collection;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.model.RefreshTrigger;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.TextStyles;

public class FetchFeedService extends WakefulIntentService {

	/**
	 * Set on the first doWork, so DbManager and DownloadManager are initialized once per service
	 * instance.
	 */
	private boolean initialized = false;
	private Context appContext;

	/**
	 * The id is fixed, so each new post replaces the previous new-episode notification.
	 */
	private final static int notificationId = "FetchFeedService".hashCode();

	public FetchFeedService() {
		super("FetchFeedService");
	}

	@Override
	protected void doWork(Intent intent) {
		try {
			appContext = getApplicationContext();
			AppPreferences.loadListSettings(appContext);
			getWakeLock(appContext);
			boolean isOK = true;
			// With the charging-only preference on, a device that isn't charging skips the whole
			// refresh this time.
			if (AppPreferences.getCheckFeedUpdateOnChargingOnly() == true) {
				isOK = BatteryUtil.isCharging(appContext);
			}
			if (isOK == true) {
				refreshFeeds();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshFeeds() {
		try {
			Intent intent = new Intent(appContext, MsaDownloaderService.class);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			SubscriptionManager.Instance.refresh(appContext,
					RefreshTrigger.FEED_UPDATE_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collection<Pair<String, String>> updatedFiles = SubscriptionManager.Instance
				.getUpdatedItems();
		// Notifies only with the preference on and at least one updated item.
		if (AppPreferences.getNotifyNewEpisode() == true
				&& updatedFiles.size() > 0) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(notificationId, buildNotification(updatedFiles));
		}
	}

	/**
	 * Performs the one-time setup guarded by initialized; no wake lock is taken here.
	 */
	private void getWakeLock(Context context) {
		if (!initialized) {
			initialized = true;
			DbManager.INSTANCE.init(context);
			DownloadManager.INSTANCE.setContext(context);
		}
	}

	/**
	 * Each pair becomes one inbox line with first shown bold before second. The collapsed text
	 * shows only the first pair, and the number shows the total. Callers must pass a non-empty
	 * collection, because iterator().next() throws on an empty one; refreshFeeds checks size > 0
	 * first.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Notification buildNotification(
			Collection<Pair<String, String>> updatedFiles) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		int count = updatedFiles.size();
		builder.setContentTitle(getString(R.string.new_episode_available));
		builder.setNumber(count);
		builder.setSmallIcon(R.drawable.prp_status_logo_48);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		Intent notificationIntent = new Intent(this, SydeVexActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 14704,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(contentIntent);

		// build notification style
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
		style.setBigContentTitle(getString(R.string.new_episode_available));
		for (Pair<String, String> ad : updatedFiles) {
			CharSequence singleLine = TextStyles.boldPrefix(ad.first,
					ad.second);
			style.addLine(singleLine);
		}
		builder.setStyle(style);

		Pair<String, String> firstItem = updatedFiles.iterator().next();
		CharSequence titleLine = TextStyles.boldPrefix(firstItem.first,
				firstItem.second);
		builder.setContentText(titleLine);

		// Reads appContext, so doWork must have set it before this method is called.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		// ring tone
		String ringTone = preferences.getString("newEpisodeRingtone", null);
		// A missing or empty ringtone key leaves the notification's default sound unchanged.
		if (ringTone != null && ringTone.length() > 0) {
			builder.setSound(Uri.parse(ringTone));
		}

		// vibrate
		boolean vibrate = preferences.getBoolean("newEpisodeVibrate", false);
		if (vibrate) {
			// No delay, then one 1000 ms vibration.
			long[] pattern = { 0, 1000 };
			builder.setVibrate(pattern);
		}
		// led light
		boolean lightOn = preferences.getBoolean("newEpisodeLight", false);
		if (lightOn) {
			// White LED, 300 ms on and 1000 ms off.
			builder.setLights(Color.WHITE, 300, 1000);
		}
		// Color and public lock-screen visibility are set only on Lollipop and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// API LEVEL 21
			builder.setColor(TextStyles.getHighlightColor()).setVisibility(
					Notification.VISIBILITY_PUBLIC);
		}

		return builder.build();
	}
}
