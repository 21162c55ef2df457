/*
 * When the fetch alarm fires, doWork passes the application context to startFeedFetch. That method
 * starts FetchFeedService and always returns true; the fetching itself happens in that service.
 */
package msa.apps.podcastplayer.app.service;

import android.content.Context;
import android.content.Intent;

/**
 * Start the feed fetch service when the fetch alarm goes off.
 */
public class FetchAlarmService extends WakefulIntentService {

	public FetchAlarmService() {
		super("FetchAlarmService");
	}

	@Override
	protected void doWork(Intent intent) {
		startFeedFetch(this.getApplicationContext(), intent);
	}

	/**
	 * Recieve alarm and start fetch feed service
	 */
	public boolean startFeedFetch(Context context, Intent intent) {
		Intent i = new Intent(context, FetchFeedService.class);
		context.startService(i);
		return true;
	}
}
