/*
 * Checks for a database update at most once per day, as judged by DateHelper.isToday on a time
 * kept in default shared preferences, and only while online. It builds an update URL from the
 * app's version code and passes it to a DbUpdateTask, which runs the update and shows its result.
 * The check time is saved before the download starts, so a later run counted as the same day
 * returns early even if this download failed.
 */
package msa.apps.podcastplayer.app.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import msa.apps.podcastplayer.data.model.MediaEntry;
import msa.apps.podcastplayer.settings.DateHelper;
import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.podcastplayer.util.NetworkUtils;
import msa.apps.podcastplayer.util.StreamFetcher;
import msa.apps.podcastplayer.util.TextStyles;

public class DBUpdateService extends WakefulIntentService {

	/**
	 * String.hashCode is fixed for a given string, so this id is the same on every run.
	 */
	static final int notificationId = "DBUpdateManager".hashCode();

	ArrayList<MediaEntry> pendingUpdates;
	Context appContext;

	public DBUpdateService() {
		super("DBUpdateManager");
	}

	@Override
	protected void doWork(Intent intent) {
		appContext = getApplicationContext();
		if (NetworkUtils.isOnline(appContext)) {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			long last = preferences.getLong("lastDBUpdateCheckTime", 0);
			if (DateHelper.isToday(last)) {
				DebugLog.verbose("isSameday");
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			// The timestamp is stored before any network work, so a failure below does not cause a
			// retry on the same day.
			editor.putLong("lastDBUpdateCheckTime", System.currentTimeMillis());
			editor.commit();

			// Stays 0 if the package lookup fails, and the check below then skips the download.
			int version = 0;
			try {
				version = getPackageManager().getPackageInfo(getPackageName(),
						0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (version > 0) {
				// The update server can be pointed elsewhere (a local test server) through this key.
				String url = preferences.getString("dbUpdateServer", "http://dbupdate.example")
						+ "/db_update_" + version + ".xml";
				// For example, version 42 with the default server gives ".../db_update_42.xml".
				startDownload(url);
			}
		}
	}

	private void startDownload(String url) {
		DbUpdateTask t = new DbUpdateTask(this, url);
		// runUpdate runs on the calling thread, and its result goes straight to showResult.
		t.showResult(t.runUpdate());
	}

	// download and save to app cache folder,
	// return final filename with path
	final String downloadToCache(String urlString, String outFileName)
			throws IOException {
		InputStream input = StreamFetcher.fetchStream(urlString);

		Context context = getApplicationContext();
		File cacheRoot = context.getCacheDir();
		// getName strips any directory part, so "a/b/db.xml" is written as db.xml directly under
		// the cache root.
		File destFile = new File(cacheRoot, new File(outFileName).getName());
		FileOutputStream output = new FileOutputStream(destFile);

		byte data[] = new byte[1024];
		long total = 0;
		int count;
		while ((count = input.read(data)) != -1) {
			total += count;
			output.write(data, 0, count);
		}

		input.close();
		output.close();
		return destFile.getAbsolutePath();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Notification buildUpdateNotification(String message) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(getString(R.string.app_name));
		// The content text is always this fixed string; the message appears only in the expanded
		// big-text style.
		builder.setContentText(getString(R.string.new_show_station_added));
		builder.setSmallIcon(R.drawable.prp_status_logo_48);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		Intent notificationIntent = new Intent(this, SydeVexActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent that uses request code 14908.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 14908,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(contentIntent);

		// build notification style
		Notification.BigTextStyle style = new Notification.BigTextStyle();
		style.setBigContentTitle(getString(R.string.app_name));
		style.bigText(message);
		builder.setStyle(style);
		
		// TargetApi only silences lint, so setColor still needs this runtime check on older
		// devices.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// API LEVEL 21
			builder.setColor(TextStyles.getHighlightColor());
		}
		
		Notification n = builder.build();
		return n;
	}
}
