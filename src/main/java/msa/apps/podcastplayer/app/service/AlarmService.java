/*
 * Runs when the radio alarm fires. It reads the saved station, re-arms the alarm on newer
 * platforms, and opens the main activity with a radio-alarm action only if today is an alarm day
 * and that station is not already playing. doWork hands the application context to triggerAlarm,
 * which calls isAlarmDay and then isAlarmPlaying; neither keeps state between calls.
 */
package msa.apps.podcastplayer.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import java.util.Calendar;

import msa.apps.podcastplayer.alarm.RadioAlarmHelper;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Start the app when alarm goes off.
 */
public class AlarmService extends WakefulIntentService {

	public AlarmService() {
		super("AlarmService");
	}

	@Override
	protected void doWork(Intent intent) {
		triggerAlarm(this.getApplicationContext(), intent);
	}

	/**
	 * Returns true only when the activity was started. It returns false when no station is saved,
	 * today is not an alarm day, or the station is already playing.
	 */
	public boolean triggerAlarm(Context context, Intent intent) {
		boolean success = false;
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Podcast radioInfo = RadioAlarmHelper.Instance
				.loadStation(preferences, false);
		AppPreferences.loadPreferenceDefaults(R.xml.prefs, context);

		// reschedule alarm
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT).intValue() >= Build.VERSION_CODES.KITKAT
				&& RadioAlarmHelper.Instance.hasAlarmIds(context)) {
			// The alarm is re-armed before the day check, so it keeps repeating even on days that
			// don't start playback.
			RadioAlarmHelper.Instance.scheduleAlarm(context);
		}

		// Short-circuiting means isAlarmPlaying only runs after isAlarmDay passed, and isAlarmDay
		// passes only with a non-null radioInfo.
		if (this.isAlarmDay(context, radioInfo) == true
				&& isAlarmPlaying(context, radioInfo) == false) {
			Intent alarmIntent = new Intent(context, SydeVexActivity.class);
			alarmIntent.setAction("msa.app.action.start_radio_alarm");
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alarmIntent);
			success = true;
		}
		return success;
	}

	private boolean isAlarmDay(Context context, Podcast radioInfo) {
		boolean success = false;
		if (radioInfo != null) {
			try {
				// When isNonEmpty rejects the list, every day counts. For example, with ids {2, 4}
				// on Calendar.MONDAY (2) the loop matches, while on Tuesday (3) it returns false.
				int[] alarmDays = RadioAlarmHelper.Instance.getAlarmIds(context);
				// when alarm days are given, today must be one of them
				if (RadioAlarmHelper.Instance.isNonEmpty(alarmDays)) {
					Calendar c = Calendar.getInstance();
					int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
					boolean isToday = false;
					for (int i = 0; i < alarmDays.length; i++) {
						if (alarmDays[i] == dayOfWeek) {
							isToday = true;
							break;
						}
					}
					if (!isToday) {
						return success;
					}
				}
				// An exception from the lookup leaves success false, so a failed read suppresses
				// the alarm.
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	private boolean isAlarmPlaying(Context context, Podcast radioInfo) {
		boolean playing = false;
		try {
			PodcastPlayer player = PodcastPlayer.getInstance();
			PlayerPreferences playerModel = player.getEpisode();
			if (playerModel == null)
				return playing;

			// Counts as playing only when non-podcast audio is actually playing and its
			// now-playing uuid equals the station's feed URL.
			if (playerModel.isNowPlayingPod() == false
					&& player.isActuallyPlaying()) {
				String nowPlaying = playerModel.getNowPlayingUuid();
				String url = radioInfo.getFeedUrl();
				if (nowPlaying != null && url != null
						&& url.equals(nowPlaying)) {
					playing = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playing;
	}
}
