/*
 * Keeps the station chosen for the radio alarm in SharedPreferences and schedules the wake-up
 * alarm that starts AlarmService. saveStation writes six string keys, and loadStation rebuilds a
 * Podcast from those keys. When asked, loadStation swaps in the matching database entry.
 * isAlarmSet counts the alarm as set only while a stored title exists, so saving a null station is
 * what turns the alarm off. scheduleAlarm and cancelAlarm build the same service intent with
 * request code 0, so a cancel matches whatever was scheduled before. rescheduleAlarm runs them in
 * that order.
 */
package msa.apps.podcastplayer.alarm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydevex.app.R;

import java.util.Calendar;

import msa.apps.podcastplayer.app.service.AlarmService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;

public enum RadioAlarmHelper {

	/**
	 * The only enum constant, so every caller shares one helper; it carries no per-instance state.
	 */
	Instance;

	private static String logTag = "RadioAlarmHelper";

	/**
	 * Remember the station that is associated with the Radio alarm.
	 * @param podcast Station
	 * @param sharedPreferences SharedPreferences
	 */
	public void saveStation(Podcast podcast, SharedPreferences sharedPreferences) {
		// Each Podcast field goes under a fixed key: pubDate under radio_alarm_shortid, summary
		// under radio_alarm_network, media URL under radio_alarm_xmlurl, author under
		// radio_alarm_genres and feed URL under radio_alarm_UUID. loadStation reads them back with
		// the same mapping, so the two methods must change together.
		try {
			if (podcast == null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// On Android, putString with a null value removes the key, so a cleared title
				// makes loadStation return null.
				editor.putString("radio_alarm_title", null);
				editor.putString("radio_alarm_shortid", null);
				editor.putString("radio_alarm_network", null);
				editor.putString("radio_alarm_xmlurl", null);
				editor.putString("radio_alarm_genres", null);
				editor.putString("radio_alarm_UUID", null);
				// commit writes synchronously, so a loadStation call that follows sees the new
				// values.
				editor.commit();
			} else {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("radio_alarm_title", podcast.getTitle());
				editor.putString("radio_alarm_shortid", podcast.getPubDate());
				editor.putString("radio_alarm_network", podcast.getSummary());
				editor.putString("radio_alarm_xmlurl", podcast.getMediaUrl());
				editor.putString("radio_alarm_genres", podcast.getAuthor());
				editor.putString("radio_alarm_UUID", podcast.getFeedUrl());
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Get the station that is associated with the Radio alarm.
	 * @param sharedPreferences SharedPreferences
	 * @param lookupDb boolean Indicates whether the database needs to be
	 *            searched for a podcast instance equal to the loaded station.
	 *            If true and there is a match the podcast from the database
	 *            will be returned otherwise the loaded station is returned
	 * @return Podcast the loaded radio station or null in case there is no
	 *         station.
	 */
	public Podcast loadStation(SharedPreferences sharedPreferences, boolean lookupDb) {
		// The title key alone decides whether a station exists; the other keys may be absent and
		// come back as null fields.
		Podcast loadStation = null;
		String title = sharedPreferences.getString("radio_alarm_title", null);
		if (title != null) {
			try {
				Podcast station = new Podcast();
				station.setTitle(title);
				station.setPubDate(sharedPreferences.getString("radio_alarm_shortid", null));
				station.setSummary(sharedPreferences.getString("radio_alarm_network", null));
				station.setMediaUrl(sharedPreferences.getString("radio_alarm_xmlurl", null));
				station.setAuthor(sharedPreferences.getString("radio_alarm_genres", null));
				station.setFeedUrl(sharedPreferences.getString("radio_alarm_UUID", null));
				// The database lookup tries the stored feed URL first and then falls back to the
				// media URL among RADIO feeds. A lookup that throws counts as no match.
				if (lookupDb) {
					Podcast category = null;
					String url = station.getFeedUrl();
					if (url != null) {
						try {
							category = DbManager.INSTANCE.categoryTable.findByPoduuid(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (category == null) {
						try {
							category = DbManager.INSTANCE.categoryTable.findByUrl(station.getMediaUrl(),
									FeedType.RADIO);
							if (category != null) {
								// The matched entry's feed URL is written back, so the next lookup
								// succeeds through the first, feed-URL path.
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("radio_alarm_UUID", category.getFeedUrl());
								editor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (category == null) {
						// With no database match, the station built from preferences is still
						// returned, typed as RADIO.
						station.setType(FeedType.RADIO);
					} else {
						station = category;
					}
				}
				loadStation = station;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loadStation;
	}

	public boolean isAlarmSet(Context context) {
		boolean enabled = false;
		try {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The database is skipped here, because only the presence of a stored title matters.
			Podcast station = loadStation(sharedPreferences, false);
			enabled = (station != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}

	public boolean hasAlarmIds(Context context) {
		// Null, or an empty array of days from preferences, both count as no alarm days.
		int[] decodedDays = getAlarmIds(context);
		return (decodedDays != null && decodedDays.length > 0);
	}

	public boolean isNonEmpty(int[] i) {
		return (i != null && i.length > 0);
	}

	public int[] getAlarmIds(Context context) {
		int[] decodedDays = null;

		try {
			// Any failure while reading the days yields null rather than an exception.
			decodedDays = AppPreferences.getRadioAlarmDays(context);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return decodedDays;
	}

	public void resetAlarms(Context context) {
		try {
			// Preference defaults from R.xml.prefs are loaded before scheduling, so the alarm time
			// read by scheduleAlarm is set.
			AppPreferences.loadPreferenceDefaults(R.xml.prefs, context);
			scheduleAlarm(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the hour and minute of the stored alarm time are used; they are applied to today's
	 * date, or tomorrow's if that moment has already passed.
	 */
	@TargetApi(19)
	public void scheduleAlarm(Context context) {
		try {
			Intent intent = new Intent(context, AlarmService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this intent, so scheduling
			// again replaces the earlier alarm rather than adding one.
			PendingIntent sender = PendingIntent.getService(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Calendar alarmForDate = Calendar.getInstance();
			alarmForDate.setTimeInMillis(AppPreferences.getRadioAlarmTime());

			int hourAtWich = alarmForDate.get(Calendar.HOUR_OF_DAY);
			int minAtWich = alarmForDate.get(Calendar.MINUTE);

			// Reuse the calendar for the current time so the alarm is set relative to today
			alarmForDate.setTimeInMillis(System.currentTimeMillis());
			int hourNow = alarmForDate.get(Calendar.HOUR_OF_DAY);
			int minNow = alarmForDate.get(Calendar.MINUTE);

			boolean tomorrow = false;
			// An alarm minute equal to the current minute counts as past. For example, at 07:30 an
			// alarm of 07:30 goes to 07:30:00 tomorrow, while at 07:29 it fires today.
			if ((hourAtWich < hourNow) || ((hourAtWich == hourNow) && (minAtWich <= minNow))) {
				tomorrow = true;
			}
			alarmForDate.set(Calendar.HOUR_OF_DAY, hourAtWich);
			alarmForDate.set(Calendar.MINUTE, minAtWich);
			alarmForDate.set(Calendar.SECOND, 0);

			if (tomorrow) {
				alarmForDate.add(Calendar.DATE, 1);
			}

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Below API 19 the alarm repeats every day when alarm days are stored and fires once
			// otherwise. From API 19 it always fires once, at the exact time.
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 19) {
				// Pre KitKat
                if (RadioAlarmHelper.Instance.hasAlarmIds(context)) {
                    am.setRepeating(AlarmManager.RTC_WAKEUP, alarmForDate.getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY, sender);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, alarmForDate.getTimeInMillis(), sender);
                }
			} else {
				// As of KitKat
				am.setExact(AlarmManager.RTC_WAKEUP, alarmForDate.getTimeInMillis(), sender);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAlarm(Context context) {
		try {
			Intent intent = new Intent(context, AlarmService.class);
			// FLAG_CANCEL_CURRENT drops the existing PendingIntent. AlarmManager.cancel matches
			// alarms by intent filter equality, which ignores the activity flags set in
			// scheduleAlarm, so the scheduled alarm is still found.
			PendingIntent sender = PendingIntent.getService(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rescheduleAlarm(Context context) {
		// Cancelling first clears any repeating alarm, which a later one-shot schedule would not
		// replace.
		cancelAlarm(context);
		scheduleAlarm(context);
	}

}
