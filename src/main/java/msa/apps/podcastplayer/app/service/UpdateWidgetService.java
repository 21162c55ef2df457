/*
 * Redraws every home-screen widget from the saved now-playing preferences. A playback-status
 * intent carries the playing flag and progress, while any other intent reads the playing state
 * from the player. Artwork is loaded only when the image URL changes. The URL and bitmap stay in
 * static fields, so they persist across intents while the process lives. Each widget gets its
 * title, art, optional progress, background transparency and click actions.
 */
package msa.apps.podcastplayer.app.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import msa.apps.podcastplayer.app.PodcastWidgetProvider;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.feed.PlayerPreferences;

public class UpdateWidgetService extends IntentService {
	/**
	 * Kept together with lastArt; both change only when a different URL is seen.
	 */
	private static String lastArtUrl = null;
	private static Bitmap lastArt = null;
	
	public UpdateWidgetService() {
		super("UpdateWidgetService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean playing = false;
		// -1 means no progress was supplied and leaves the progress bar unchanged.
		int progress = -1;
		Context context = getApplicationContext();
		if (intent != null) {
			try {
				String action = intent.getAction();
				if ("msa.app.action.update_playback_status".equals(action)) {
					playing = intent.getBooleanExtra(
							"msa.playback.state.playing", false);
					progress = intent
							.getIntExtra(
									"msa.app.action.set_percentage", -1);
				} else {
					// Other updates (favorite, widget added) keep the current play state.
					playing = PodcastPlayer.getInstance().isActuallyPlaying();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int trans = -1;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Transparency is a percentage, 50 when never set.
		trans = sp.getInt("widgetTransparency", 50);

		try {
			updateWidgets(context, playing, progress, trans);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public void updateWidgets(Context context, boolean playing, int progress,
			int trans) {

		PlayerPreferences pItem = PlayerPreferences.load(getApplicationContext());
		if(null == pItem) {
			// Without a saved now-playing item, no widget is updated at all.
			Log.e("UpdateWidgetService", "now playing item is null");
		} else {
			if(null != pItem) {
				boolean updateArt = false;
				
				
				// On the first call, art is loaded only if the item has a URL. Later calls reload
				// only when the URL differs, and a URL that turns null clears the art.
				if(null == lastArtUrl) {
					lastArtUrl = pItem.getImageUrl();
					if(null != lastArtUrl) {
						updateArt = true;
					}
				} else {
					if(!lastArtUrl.equals(pItem.getImageUrl())) {
						lastArtUrl = pItem.getImageUrl();
						updateArt = true;
					}
				}
				if(updateArt) {
					lastArt = null;
					if(null != lastArtUrl) {
						lastArt = ImageUtils.loadBitmap(context, lastArtUrl, 60, 60);
					}
				}
			}
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);

			int[] widgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							PodcastWidgetProvider.class));

			for (int widgetId : widgetIds) {

				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(), R.layout.podcast_widget);
						
				if (null != pItem) {
					String subtitle = pItem.getNowPlayingTitle();
					remoteViews.setTextViewText(R.id.textView_title,
								subtitle);
					try {
						if (null != lastArt) {
							remoteViews.setImageViewBitmap(R.id.imageView_item,
										lastArt);
						} else {
							remoteViews.setImageViewResource(R.id.imageView_item,
									R.drawable.default_image_small);
						}
					} catch (Exception e) {
						remoteViews.setImageViewResource(R.id.imageView_item,
								R.drawable.default_image_small);
					}
				}

					if (progress > -1)
						remoteViews.setProgressBar(R.id.pBar_widget, 100,
								progress, false);

					if (trans > -1)
						remoteViews
								.setInt(R.id.linearlayout_widget,
										"setBackgroundColor", 
										(255-(int)(((float)trans * 2.55)) << 24) | 0);

					// Click intents are bound again on every update because the play button
					// switches between play and stop.
					bindClickIntents(widgetId, remoteViews, context, playing);
					try {
						appWidgetManager.updateAppWidget(widgetId, remoteViews);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}		

		}
	}

	private PendingIntent nowPlayingIntent(String action, int requestCode, Context context) {
		Intent playingIntent = new Intent(context, SydeVexActivity.class);

		playingIntent.setAction(action);
		playingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
				playingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}
	private PendingIntent servicePendingIntent(String action, int requestCode, Context context) {
		Intent intent = new Intent(context,
				PlayBackService.class);

		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Each request code is the widget id times 100 plus a per-button offset, so buttons of
	 * different widgets do not collide; widget 7 uses 701 for now playing and 702 or 704 for stop
	 * or play.
	 */
	private void bindClickIntents(int wid, RemoteViews remoteViews,
			Context context, boolean playing) {

		remoteViews.setOnClickPendingIntent(R.id.imageView_item,
				nowPlayingIntent("msa.playback.action.now_playing", wid*100 +1, context));

		PendingIntent pn = servicePendingIntent("msa.playback.action.rewind", wid*100 +5, context);
		remoteViews.setOnClickPendingIntent(R.id.imageView_play_backword, pn);

		if (playing) {
			remoteViews.setImageViewResource(R.id.imageView_play,
					R.drawable.player_stop);
			pn = servicePendingIntent(
					"msa.playback.action.stop", wid*100 +2, context);
			remoteViews.setOnClickPendingIntent(R.id.imageView_play, pn);
		} else {
			remoteViews.setImageViewResource(R.id.imageView_play,
					R.drawable.player_play);
			pn = servicePendingIntent(
					"msa.playback.action.play", wid*100 + 4, context);
			remoteViews.setOnClickPendingIntent(R.id.imageView_play, pn);
		}

		pn = servicePendingIntent("msa.playback.action.play_next", wid*100 +9, context);
		remoteViews.setOnClickPendingIntent(R.id.imageView_play_next, pn);

		
		pn = servicePendingIntent("msa.playback.action.fastforward", wid*100 +6, context);
		remoteViews.setOnClickPendingIntent(R.id.imageView_play_forward, pn);

		pn = nowPlayingIntent("msa.app.action.view_playlist", wid*100 +8, context);
		remoteViews.setOnClickPendingIntent(R.id.imageView_playlist, pn);
	}
}
