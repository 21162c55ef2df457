/*
 * Runs podcast playback as a started, non-bindable foreground service. onCreate sets up shared app
 * state if needed and registers the event bus, audio focus, headset and Bluetooth receivers and a
 * settings observer. onStartCommand reloads PlayerPreferences, dispatches on the intent action to
 * a handle method, and uses that method's boolean to decide whether to rebuild the foreground
 * notification. Lock-screen and remote controls go through a MediaSession on Lollipop and later or
 * a RemoteControlClient before it, chosen once by useMediaSession. Static Wi-Fi and wake locks are
 * taken when play starts and dropped on pause, play end and destroy, and onDestroy undoes each
 * registration.
 */
package msa.apps.podcastplayer.app.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.EndOfPlaybackAction;
import msa.apps.podcastplayer.audio.MediaItem;
import msa.apps.podcastplayer.audio.MediaItemLoader;
import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.ResumeMode;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.event.Placeholder;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.podcastplayer.util.FileUtils;
import msa.apps.podcastplayer.util.NetworkUtils;
import podcast.widget.video.SourceType;

public class PlayBackService extends Service {
	private final static Class<?> activityClass = SydeVexActivity.class;
	private NotificationManager notificationManager;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private PlayerPreferences playbackPrefs;
	private int sdkVersion;
	private PendingIntent playIntent;
	private PendingIntent pauseIntent;
	private PendingIntent fastForwardIntent;
	private PendingIntent rewindIntent;
	private PendingIntent stopIntent;
	private PendingIntent nextIntent;
	private PendingIntent contentIntent;
	/**
	 * Static timestamp shared by every instance, used to throttle notification progress redraws.
	 */
	private static long lastUpdateTime;
	private NotificationCompat.Builder notificationBuilder;

	private static boolean running = false;

	private static WifiLock wifiLock = null;
	private static WakeLock wakeLock = null;

	/**
	 * Fixed at class load; every media-control path branches on it rather than on sdkVersion.
	 */
	private static boolean useMediaSession = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	@Deprecated
	private RemoteControlClient remoteControlClient;

	private MediaSession mediaSession;

	private ComponentName mediaButtonReceiver;

	private static SourceType playSource = SourceType.LOCAL;

	private SettingsObserver settingsObserver;

	/**
	 * Holds the last artwork bitmap and the key it was loaded for, so updateMetadata can skip a
	 * refetch for the same episode.
	 */
	private final ArtworkCache artworkCache = new ArtworkCache(this);

	static long lastPlayTime = 0;
	static int unusedCount = 0;
	boolean stateFlag = false;
	/**
	 * Set by the headset receiver when it pauses playback and cleared when it resumes, so a replug
	 * does not resume a pause it did not cause.
	 */
	boolean pausedByHeadset = false;
	/**
	 * Set when a Bluetooth disconnect pauses playback, read and cleared by
	 * pollBluetoothReconnected.
	 */
	private boolean pausedByBluetooth = false;

	/**
	 * Refreshed from AudioManager on each start command and forced false when a Placeholder event
	 * arrives.
	 */
	private static boolean bluetoothA2dpOn = false;

	public static boolean isBluetoothA2dpOn() {
		return bluetoothA2dpOn;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		running = true;
		try {
			// Does the app-level setup here only when AppPreferences is not yet initialized, so
			// the service also works when started before that setup has run.
			if (!AppPreferences.isInitialized()) {
				// Initialize application configuration.
				AppPreferences.loadPreferenceDefaults(R.xml.prefs, this);
				AppPreferences.setPendingDownloads(sdkVersion);

				Context context = getApplicationContext();

				// Database init has its own catch so a failure there still lets DownloadManager
				// receive the context.
				try {
					DbManager.INSTANCE.init(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				DownloadManager.INSTANCE.setContext(context);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Register with event bus.
		de.greenrobot.event.EventBus.getDefault().register(this);

		// Audio focus handler
		initAudioFocus();

		// Register for headphone connection detection receiver.
		IntentFilter intent2 = new IntentFilter(
				Intent.ACTION_HEADSET_PLUG);
		// Receivers are fields built at construction; each registered here is unregistered in
		// onDestroy.
		registerReceiver(headsetReceiver, intent2);

		// Register for Bluetooth headset connection detection receiver.
		final IntentFilter theFilter2 = new IntentFilter();
		theFilter2
				.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		theFilter2
				.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		theFilter2
				.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		registerReceiver(bluetoothReceiver, theFilter2);

		// Get Notification manager service.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			// Watches all of Settings.System, descendants included, through the observer; failure
			// is caught so service creation still completes.
			settingsObserver = new SettingsObserver(this, new Handler());
			this.getApplicationContext().getContentResolver()
					.registerContentObserver(Settings.System.CONTENT_URI, true,
							settingsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called by EventBus on a background thread. Redraws at most once per 2000 ms: with events at
	 * 0, 1500 and 2100 ms, the 1500 one is dropped and 2100 redraws. It only works after
	 * createCompatNotification has set notificationBuilder, since buildNotification uses it.
	 */
	public void onEventBackgroundThread(PlaybackPositionEvent event) {
		if (event == null || !event.hasProgress()
				|| !AppPreferences.getShowProgressInNotification())
			return;

		try {
			if (notificationBuilder != null) {
				long currentTime = System.currentTimeMillis();
				if ((currentTime - lastUpdateTime) < 2000)
					return;
				lastUpdateTime = currentTime;
				updateNotificationProgress(event.getProgress());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initMediaSession() {
		// Flags make the session receive both hardware media buttons and transport controls, which
		// MediaSessionCallback handles.
		mediaSession = new MediaSession(this, "PlayBackService");
		mediaSession.setActive(true);
		mediaSession.setCallback(new MediaSessionCallback(this));
		mediaSession
				.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
						| MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
	}

	/**
	 * Used only before Lollipop. It sets mediaButtonReceiver, which registerRemoteControlClient
	 * then targets, so it must run first.
	 */
	private void registerMediaButtonReceiver() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		try {
			// Register for Media Button intent action.
			mediaButtonReceiver = new ComponentName(this,
					MediaButtonReceiver.class);
			audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAudioFocus() {

		// Audio focus handler
		audioFocusListener = new AudioFocusHandler(this);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested once at creation and again on each play action, and abandoned in
		// onDestroy.
		audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if (useMediaSession) {
			initMediaSession();
		} else {
			registerMediaButtonReceiver();
			registerRemoteControlClient();
		}
	}

	@Deprecated
	private void registerRemoteControlClient() {
		try {
			// The null check makes repeat calls from onStartCommand no-ops after the first
			// success. The client's broadcast intent is ACTION_MEDIA_BUTTON aimed at
			// mediaButtonReceiver, so that field must already be set.
			if (remoteControlClient == null) {
				// Create RemoteControlClient and Add RemoteControlClient to audio
				// manager for remote controls.
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				Intent remoteIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				remoteIntent.setComponent(mediaButtonReceiver);
				remoteControlClient = new RemoteControlClient(
						PendingIntent.getBroadcast(this, 0, remoteIntent, 0));
				audioManager.registerRemoteControlClient(remoteControlClient);
				remoteControlClient
						.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
								| RemoteControlClient.FLAG_KEY_MEDIA_REWIND
								| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
								| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
								| RemoteControlClient.FLAG_KEY_MEDIA_STOP
								| RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD
								| RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each handle method returns whether the notification should be rebuilt; an absent intent or
	 * an unknown or keep_running action just shows it. START_NOT_STICKY tells the system not to
	 * recreate the service after it kills it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);

		final PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
		// Reloaded on every command so the handlers below read the current now-playing entry.
		playbackPrefs = PlayerPreferences.load(this.getApplicationContext());

		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}

		boolean showNotification = true;
		if (action == null) {
			showNotification = true;
		} else if (action.equals("msa.playback.action.exit")) {
			showNotification = handleExit();
		} else if (action.equals("msa.playback.action.stop")) {
			showNotification = handleStop(podcastPlayer);
		} else if (action.equals("msa.playback.action.pause")) {
			showNotification = handlePause(podcastPlayer);
		} else if (action.equals("msa.playback.action.bluetooth.disconnected")) {
			showNotification = handleBluetoothDisconnected(podcastPlayer);
		} else if (action.equals("msa.playback.action.fastforward")) {
			showNotification = handleFastForward(podcastPlayer);
		} else if (action.equals("msa.playback.action.rewind")) {
			showNotification = handleRewind(podcastPlayer);
		} else if (action.equals("msa.playback.action.play_next")) {
			showNotification = handlePlayNext(podcastPlayer);
		} else if (action.equals("msa.playback.action.play_prev")) {
			// No earlier item is kept, so previous plays the current one from its start.
			try {
				podcastPlayer.seekTo(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (action.equals("msa.playback.action.play")) {
			// handlePlay returns false only after stopping the service, so this returns before any
			// notification or registration runs.
			if (!handlePlay(podcastPlayer)) {
				stopSelf();
				return Service.START_NOT_STICKY;
			}

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.requestAudioFocus(audioFocusListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} else if (action.equals("msa.playback.action.keep_running")) {
			showNotification = true;
		} else {
			showNotification = true;
		}

		// Re-registered on each command before Lollipop; registerRemoteControlClient below depends
		// on this ordering.
		if (!useMediaSession) {
			// Register for Media Button intent action.
			registerMediaButtonReceiver();
		}
		// Create and show notification for current playing podcast.
		if (showNotification) {
			updateNotification(podcastPlayer);
		}

		if (!useMediaSession) {
			registerRemoteControlClient();
		}

		updateBluetoothA2dpState();

		return Service.START_NOT_STICKY;
	}

	/**
	 * Publishes a stopped state to listeners and media controls; false keeps onStartCommand from
	 * re-posting the notification.
	 */
	private boolean handleExit() {

		broadcastPlayState(this, "com.android.music.playstatechanged");

		updatePlaybackState(RemoteControlClient.PLAYSTATE_STOPPED,
				PlaybackState.STATE_STOPPED);

		return false;
	}

	/**
	 * Context is set first because the player needs it before it can stop; the controller stop and
	 * the cleared active flag follow the player stop.
	 */
	private boolean handleStop(final PodcastPlayer podcastPlayer) {
		try {
			if (!podcastPlayer.hasContext()) {
				podcastPlayer.setContext(this.getApplicationContext());
			}
			podcastPlayer.stopWithReason(StopReason.UNKNOW);
			AppPreferences.setPlaybackActive(false);
			PlayBackServiceController.getInstance(
					getApplicationContext()).stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		broadcastPlayState(this, "com.android.music.playstatechanged");

		updatePlaybackState(RemoteControlClient.PLAYSTATE_STOPPED,
				PlaybackState.STATE_STOPPED);

		return false;
	}

	/**
	 * Always rebuilds the notification so it shows the play button. releaseLocks(false) drops both
	 * the Wi-Fi and wake locks.
	 */
	private boolean handlePause(final PodcastPlayer podcastPlayer) {
		final boolean showNotification = true;

		try {
			if (!podcastPlayer.hasContext()) {
				podcastPlayer.setContext(this.getApplicationContext());
			}
			podcastPlayer.pauseWithReason(true, PauseReason.PAUSED_BY_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		broadcastPlayState(this, "com.android.music.playstatechanged");

		updatePlaybackState(RemoteControlClient.PLAYSTATE_PAUSED,
				PlaybackState.STATE_PAUSED);
		releaseLocks(false);

		return showNotification;
	}

	/**
	 * Returns false after a successful seek, so the notification is rebuilt only when the seek
	 * threw. handleRewind follows the same rule.
	 */
	private boolean handleFastForward(final PodcastPlayer podcastPlayer) {

		boolean showNotification = true;
		try {
			if (!podcastPlayer.hasContext()) {
				podcastPlayer.setContext(this.getApplicationContext());
			}
			podcastPlayer.seekForward();
			showNotification = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showNotification;
	}

	final boolean handleRewind(final PodcastPlayer podcastPlayer) {

		boolean showNotification = true;

		try {
			if (!podcastPlayer.hasContext()) {
				podcastPlayer.setContext(this.getApplicationContext());
			}
			podcastPlayer.seekBackward();
			showNotification = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return showNotification;
	}

	/**
	 * Loads the episode from stored preferences when the player has none. Skip behaviour picks
	 * between finishing the track, which marks it completed, and a plain advance. Returns true
	 * only when an exception occurred.
	 */
	final boolean handlePlayNext(final PodcastPlayer podcastPlayer) {

		boolean showNotification = false;
		try {
			if (!podcastPlayer.hasContext()) {
				podcastPlayer.setContext(this.getApplicationContext());
			}
			if (podcastPlayer.getEpisode() == null) {
				podcastPlayer.setEpisode(PlayerPreferences
						.load(getApplicationContext()));
			}
			if (AppPreferences.getSkipBehavior() == ResumeMode.MARK_AS_COMPLETED) {
				podcastPlayer.finishTrack(true);
			} else {
				podcastPlayer.advance(true, false, false);
			}

		} catch (Exception e) {
			showNotification = true;
			e.printStackTrace();
		}

		return showNotification;
	}

	/**
	 * Locks are taken before any check and released on every exit path. It returns false only when
	 * there is no now-playing uuid; missing local files and the Wi-Fi-only block call stopSelf and
	 * return false through showNotification. Otherwise it returns true, and showNotification is
	 * then used only to pick which locks to release.
	 */
	final boolean handlePlay(final PodcastPlayer podcastPlayer) {

		boolean showNotification = false;

		acquireLocks();

		try {
			if (playbackPrefs.getNowPlayingUuid() == null) {
				releaseLocks(false);
				stopSelf();
				return showNotification;
			}

			// A now-playing file that exists locally takes this branch; anything else is treated
			// as a stream.
			if (FileUtils.fileExists(playbackPrefs.getNowPlayingFileUrl())) {
				if (!podcastPlayer.hasContext()) {
					podcastPlayer
							.setContext(this.getApplicationContext());

					// When the player had no context, MediaItemLoader runs synchronously on this
					// thread and its resolved URL replaces the stored one, which is then checked
					// again below.
					if (FileUtils.fileExists(playbackPrefs.getNowPlayingFileUrl())) {
						MediaItemLoader mediaItemFinder = new MediaItemLoader(
								playbackPrefs.getNowPlayingUuid());
						mediaItemFinder.doInBackground(new Void[0]);
						playbackPrefs.setNowPlayingFileUrl(mediaItemFinder.getResolvedUrl());
					}
				}

				if (!FileUtils.fileExists(playbackPrefs.getNowPlayingFileUrl())) {
					releaseLocks(false);
					stopSelf();
					return showNotification;
				}

				// For entries not marked audio, an existing pause is resumed. A fresh start plays
				// only if background play is on or preferences are initialized, otherwise it opens
				// the activity on its now-playing screen instead of playing here.
				if (!playbackPrefs.isNowPlayingAudio()) {
					if (podcastPlayer.hasPauseReasons()) {
						podcastPlayer.resume();
					} else {

						if (AppPreferences.getBackgroundPlay() || AppPreferences.isInitialized()) {
							podcastPlayer.play(playbackPrefs);
						} else {

							Intent intent = new Intent(this, activityClass);
							intent.setAction("msa.playback.action.now_playing");
							final int launchFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK;
							intent.setFlags(launchFlags);
							startActivity(intent);
						}

					}
				} else {
					podcastPlayer.play(playbackPrefs);
				}

			} else {

				if (!podcastPlayer.hasContext()) {
					podcastPlayer.setContext(this.getApplicationContext());
				}

				// Streaming off Wi-Fi is refused when the Wi-Fi-only preference is set; the player
				// is stopped with NO_WIFI before the service stops.
				if (!NetworkUtils.isOnWifi(this.getApplicationContext())
						&& AppPreferences.getStreamingWifiOnly()) {
					try {
						podcastPlayer.stopWithReason(StopReason.NO_WIFI);
						stopSelf();
						return showNotification;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				podcastPlayer.play(playbackPrefs);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// True for streams or audio entries. releaseLocks(true) then keeps the Wi-Fi lock and
		// drops only the wake lock, while local non-audio playback drops both.
		try {
			if (!FileUtils.fileExists(playbackPrefs.getNowPlayingFileUrl())
					|| playbackPrefs.isNowPlayingAudio())
				showNotification = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		releaseLocks(showNotification);

		return true;
	}

	/**
	 * Reads player state once and pushes it to broadcast listeners, media controls and the
	 * notification. Metadata is refreshed only while playing. A seekable player gets the compact
	 * notification with progress support, otherwise the radio layout.
	 */
	private void updateNotification(final PodcastPlayer podcastPlayer) {
		try {
			boolean isPlaying = false;
			boolean isBufferring = false;
			if (podcastPlayer != null) {
				isPlaying = podcastPlayer.isPlaying();
				if (podcastPlayer.isBuffering()) {
					isBufferring = true;
				}
			}

			if (isPlaying) {
				broadcastPlayState(this, "com.android.music.metachanged");
				broadcastPlayState(this, "com.android.music.playstatechanged");
				updatePlaybackState(RemoteControlClient.PLAYSTATE_PLAYING,
						PlaybackState.STATE_PLAYING);
				updateMetadata();

			} else {
				broadcastPlayState(this, "com.android.music.playstatechanged");
				updatePlaybackState(RemoteControlClient.PLAYSTATE_PAUSED,
						PlaybackState.STATE_PAUSED);
			}

			Notification notification = createNotification(isPlaying,
					isBufferring, podcastPlayer.isSeekable());
			// FLAG_NO_CLEAR keeps the user from swiping it away. The id 121212 is shared with
			// updateNotificationProgress, so progress updates replace this same notification.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// Run as a foreground service.
			startForeground(121212, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateNotificationProgress(int progress) {
		// Progress is on a 0–100 scale, for example 37 fills 37 of 100. The notification is always
		// rebuilt as playing with the bar visible, and the expanded view's click intent is set
		// again afterwards.
		Notification notification = buildNotification(true, false, true);
		notification.contentView.setProgressBar(R.id.progressBar_notification,
				100, progress, false);
		notification.bigContentView.setProgressBar(
				R.id.progressBar_notification, 100, progress, false);
		notification.bigContentView.setOnClickPendingIntent(
				R.id.notification_layout_expanded, contentIntent);
		notificationManager.notify(121212, notification);
	}

	/**
	 * Buffering wins over playing, so the text reads Buffering even when isPlaying is also true. A
	 * missing or recycled cover, or any failure loading it, falls back to the default small image.
	 */
	private void setRadioNotificationContent(final RemoteViews remoteViews, final boolean isPlaying,
			final boolean isBufferring) {

		try {
			Bitmap poster = AppPreferences.getCoverImage();
			if (poster == null || poster.isRecycled()) {
				remoteViews.setImageViewResource(R.id.notifiation_image,
						R.drawable.default_image_small);
			} else {
				remoteViews.setImageViewBitmap(R.id.notifiation_image, poster);
			}
		} catch (Exception e) {
			remoteViews.setImageViewResource(R.id.notifiation_image,
					R.drawable.default_image_small);
		}

		remoteViews.setTextViewText(R.id.notification_title,
				playbackPrefs.getNowPlayingTitle());

		if (isBufferring) {
			remoteViews.setTextViewText(R.id.notification_text, "Buffering");
		} else {
			if (isPlaying) {
				remoteViews.setTextViewText(R.id.notification_text,
						"Now playing");
			} else {
				remoteViews.setTextViewText(R.id.notification_text, "Paused");
			}
		}

	}

	/**
	 * Same cover handling as the radio layout, but the second line shows the provider instead of a
	 * status.
	 */
	private void setNotificationContent(final RemoteViews remoteViews) {
		try {
			Bitmap poster = AppPreferences.getCoverImage();
			if (poster == null || poster.isRecycled()) {
				remoteViews.setImageViewResource(R.id.notifiation_image,
						R.drawable.default_image_small);
			} else {
				remoteViews.setImageViewBitmap(R.id.notifiation_image, poster);
			}
		} catch (Exception e) {
			remoteViews.setImageViewResource(R.id.notifiation_image,
					R.drawable.default_image_small);
		}

		remoteViews.setTextViewText(R.id.notification_title,
				playbackPrefs.getNowPlayingTitle());

		remoteViews.setTextViewText(R.id.notification_text,
				playbackPrefs.getNowPlayingProvider());
	}

	/**
	 * Needs notificationBuilder already configured by createCompatNotification. It builds the
	 * compact view first, then attaches the expanded layout as bigContentView on the built
	 * notification.
	 */
	private Notification buildNotification(final boolean isPlaying,
			final boolean isBufferring, boolean showProgress) {
		// Create the standard view for title, image and playback controls.
		RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
				R.layout.notification);
		if (showProgress) {
			remoteViews.setViewVisibility(R.id.progressBar_notification,
					View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.progressBar_notification,
					View.GONE);
		}

		setNotificationContent(remoteViews);
		setPlaybackButtons(remoteViews, isPlaying);

		notificationBuilder.setContent(remoteViews);
		Notification notification = notificationBuilder.build();

		// Create the Expanded view for title, image, description and playback
		// controls.
		RemoteViews remoteViews2 = new RemoteViews(this.getPackageName(),
				R.layout.notification_expanded);
		if (showProgress) {
			remoteViews2.setViewVisibility(R.id.progressBar_notification,
					View.VISIBLE);
		} else {
			remoteViews2.setViewVisibility(R.id.progressBar_notification,
					View.GONE);
		}
		setNotificationContent(remoteViews2);
		setExpandedPlaybackButtons(remoteViews2, isPlaying);
		remoteViews2.setOnClickPendingIntent(
				R.id.notification_layout_expanded, contentIntent);

		notification.bigContentView = remoteViews2;

		return notification;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Notification createNotification(final boolean isPlaying,
			final boolean isBufferring, boolean showProgress) {

		// The argument picks the layout: true gives the compact layout, false gives the radio
		// layout.
		if (showProgress) {
			return createCompatNotification(isPlaying, isBufferring, showProgress);
		} else {
			return createRadioNotification(isPlaying, isBufferring, showProgress);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Notification createCompatNotification(final boolean isPlaying,
			final boolean isBufferring, boolean showProgress) {

		// Create the notification.
		if (contentIntent == null) {
			initPendingIntents(this.getApplicationContext());
		}

		// A fresh builder each time, so the icon and intent below reflect only the current state.
		// updateNotificationProgress reuses this builder later.
		notificationBuilder = new NotificationCompat.Builder(
				this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Visibility 1 is the public lock-screen visibility, the same value the radio builder
			// sets by name.
			notificationBuilder.setColor(getResources().getColor(R.color.color_primary))
					.setVisibility(1);
		}

		if (isPlaying) {
			notificationBuilder.setSmallIcon(R.drawable.status_icon);
		} else if (isBufferring) {

			notificationBuilder.setSmallIcon(R.drawable.rotation_progress_wheel);
		} else {
			notificationBuilder.setSmallIcon(R.drawable.status_icon_pause);
		}
		notificationBuilder.setContentIntent(contentIntent);
		// Passes false for showProgress, so the bar stays hidden until the first progress event
		// redraws it visible.
		return buildNotification(isPlaying, isBufferring, false);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Notification createRadioNotification(final boolean isPlaying,
			final boolean isBufferring, boolean showProgress) {
		// Create the Notification.
		// Build basic notification using Notification.Builder.
		if (contentIntent == null) {
			initPendingIntents(this.getApplicationContext());
		}

		RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
				R.layout.notification_radio);

		setRadioNotificationContent(remoteViews, isPlaying, isBufferring);

		Notification.Builder builder = new Notification.Builder(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(getResources().getColor(R.color.color_primary))
					.setVisibility(Notification.VISIBILITY_PUBLIC);
		}

		builder.setContent(remoteViews);

		// Icon order here checks buffering before playing, unlike the compact builder, which
		// checks playing first.
		if (isBufferring) {
			builder.setSmallIcon(R.drawable.rotation_progress_wheel);
		} else {
			if (isPlaying) {
				builder.setSmallIcon(R.drawable.status_icon);
			} else {
				builder.setSmallIcon(R.drawable.status_icon_pause);
			}
		}

		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();

		// The dark drawables go with the MediaSession path and the plain ones with the older
		// controls, the same rule as the compact buttons.
		if (isPlaying) {
			if (useMediaSession) {
				remoteViews.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_pause_dark);
			} else {
				remoteViews.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_pause);
			}
			remoteViews.setOnClickPendingIntent(R.id.imageView_play_pause,
					pauseIntent);
		} else {
			if (useMediaSession) {
				remoteViews.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_play_dark);
			} else {
				remoteViews.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_play);
			}
			remoteViews.setOnClickPendingIntent(R.id.imageView_play_pause,
					playIntent);
		}

		remoteViews.setOnClickPendingIntent(R.id.notification_layout,
				contentIntent);

		remoteViews.setOnClickPendingIntent(R.id.notification_stop, stopIntent);

		return notification;
	}

	private PendingIntent createActivityIntent(final String action, final int i,
			Context context) {
		Intent intent = new Intent(context, activityClass);
		intent.setAction(action);
		// SINGLE_TOP with CLEAR_TOP brings an existing activity instance forward rather than
		// stacking a new one.
		int launchFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		intent.setFlags(launchFlags);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, i,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	private PendingIntent createServiceIntent(final String action,
			final int i, Context context) {
		Intent intent = new Intent(context, PlayBackService.class);
		intent.setAction(action);
		// Distinct request codes keep each action's PendingIntent separate, and
		// FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
		PendingIntent pendingIntent = PendingIntent.getService(context, i,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Codes 20–25 and 28 are used here; scheduleServiceAction uses 2310, so none collide.
	 */
	private void initPendingIntents(Context context) {
		playIntent = createServiceIntent(
				"msa.playback.action.play", 23, context);
		pauseIntent = createServiceIntent(
				"msa.playback.action.pause", 22, context);
		stopIntent = createServiceIntent("msa.playback.action.stop", 21, context);
		fastForwardIntent = createServiceIntent(
				"msa.playback.action.fastforward", 25, context);
		rewindIntent = createServiceIntent(
				"msa.playback.action.rewind", 24, context);
		nextIntent = createServiceIntent(
				"msa.playback.action.play_next", 28, context);

		contentIntent = createActivityIntent("msa.playback.action.now_playing",
				20, context);
	}

	/**
	 * Fills at most two slots from the configured buttons in order, and hides both when none are
	 * configured. With only HB_NEXT configured, slot one shows next and slot two is hidden; with
	 * three configured, the third is ignored. A stop button shows play while paused.
	 */
	private void setPlaybackButtons(final RemoteViews remoteViews,
			final boolean isPlaying) {

		remoteViews.setOnClickPendingIntent(R.id.notification_layout,
				contentIntent);

		int[] resIds = { R.id.notification_playback_btn1,
				R.id.notification_playback_btn2 };

		HeadsetButton headsetButtons[] = AppPreferences.getCompactNotificationButtons();
		if (headsetButtons == null || headsetButtons.length == 0) {
			for (int id : resIds) {
				remoteViews.setViewVisibility(id, View.GONE);
			}
			return;
		}

		// Fill at most two button slots; hide the second one if only one is configured.
		int i = 0;
		for (HeadsetButton hb : headsetButtons) {
			if (hb == HeadsetButton.HB_REWIND) {
				if (useMediaSession) {
					remoteViews.setImageViewResource(resIds[i],
							R.drawable.player_backword_dark);
				} else {
					remoteViews.setImageViewResource(resIds[i],
							R.drawable.player_backword);
				}
				remoteViews.setOnClickPendingIntent(resIds[i], rewindIntent);
			} else if (hb == HeadsetButton.HB_PLAY_PAUSE) {
				if (isPlaying) {
					if (useMediaSession) {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_pause_dark);
					} else {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_pause);
					}
					remoteViews
							.setOnClickPendingIntent(resIds[i], pauseIntent);
				} else {
					if (useMediaSession) {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_play_dark);
					} else {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_play);
					}
					remoteViews.setOnClickPendingIntent(resIds[i], playIntent);
				}
			} else if (hb == HeadsetButton.HB_FAST_FORWARD) {
				if (useMediaSession) {
					remoteViews.setImageViewResource(resIds[i],
							R.drawable.player_forward_dark);
				} else {
					remoteViews.setImageViewResource(resIds[i],
							R.drawable.player_forward);
				}
				remoteViews.setOnClickPendingIntent(resIds[i],
						fastForwardIntent);
			} else if (hb == HeadsetButton.HB_NEXT) {
				if (useMediaSession) {
					remoteViews.setImageViewResource(resIds[i],
							R.drawable.player_next_dark);
				} else {
					remoteViews.setImageViewResource(resIds[i],
							R.drawable.player_next);
				}
				remoteViews.setOnClickPendingIntent(resIds[i], nextIntent);
			} else if (hb == HeadsetButton.HB_STOP) {
				if (isPlaying) {
					if (useMediaSession) {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_stop_dark);
					} else {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_stop);
					}
					remoteViews.setOnClickPendingIntent(resIds[i], stopIntent);
				} else {
					if (useMediaSession) {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_play_dark);
					} else {
						remoteViews.setImageViewResource(resIds[i],
								R.drawable.player_play);
					}
					remoteViews.setOnClickPendingIntent(resIds[i], playIntent);
				}
			}
			// The counter advances for every entry, so an entry matching no branch still uses a
			// slot and leaves its image unchanged.
			i++;
			if (i >= 2) {
				break;
			}
		}
		if (i == 1) {
			remoteViews.setViewVisibility(resIds[i], View.GONE);
		}
	}

	/**
	 * The expanded layout has fixed controls; only the play/pause image and intent depend on
	 * state.
	 */
	private void setExpandedPlaybackButtons(final RemoteViews remoteViews2,
			final boolean isPlaying) {

		remoteViews2.setOnClickPendingIntent(R.id.imageView_item, contentIntent);

		remoteViews2.setOnClickPendingIntent(R.id.notification_stop, stopIntent);

		remoteViews2.setOnClickPendingIntent(R.id.imageView_play_backword,
				rewindIntent);

		if (isPlaying) {
			if (useMediaSession) {
				remoteViews2.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_pause_dark);
			} else {
				remoteViews2.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_pause);
			}
			remoteViews2.setOnClickPendingIntent(R.id.imageView_play_pause,
					pauseIntent);
		} else {
			if (useMediaSession) {
				remoteViews2.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_play_dark);
			} else {
				remoteViews2.setImageViewResource(R.id.imageView_play_pause,
						R.drawable.player_play);
			}
			remoteViews2.setOnClickPendingIntent(R.id.imageView_play_pause,
					playIntent);
		}

		remoteViews2.setOnClickPendingIntent(R.id.imageView_play_next,
				nextIntent);

		remoteViews2.setOnClickPendingIntent(R.id.imageView_play_forward,
				fastForwardIntent);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onDestroy() {
		super.onDestroy();
		running = false;
		// PodcastPlayer.stopService sends the exit action through stopService, which lands here.
		handleExit();
		if (useMediaSession) {
			try {
				if (mediaSession != null) {
					mediaSession.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Unregister from event bus.
		de.greenrobot.event.EventBus.getDefault().unregister(this);

		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(audioFocusListener);

			if (!useMediaSession) {
				audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
			}

			// Both receivers are unregistered in the same try as the audio calls, so an earlier
			// exception skips them.
			unregisterReceiver(headsetReceiver);
			unregisterReceiver(bluetoothReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// false releases both the Wi-Fi and wake locks.
		releaseLocks(false);

		// true also removes the foreground notification.
		stopForeground(true);

		try {
			if (artworkCache != null) {
				artworkCache.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			this.getApplicationContext().getContentResolver()
					.unregisterContentObserver(settingsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When the app's task is swiped away, a playing or paused player is stopped and an alarm
	 * restarts the service 100 ms later. Playing resumes with the play action; a paused player
	 * gets the paused-state action, which onStartCommand handles in its final branch by only
	 * showing the notification.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		try {
			PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
			if (podcastPlayer != null) {
				if (podcastPlayer.isPlaying()) {
					podcastPlayer.stopWithReason(StopReason.UNKNOW);
					scheduleServiceAction("msa.playback.action.play");
				} else if (podcastPlayer.hasPauseReasons()) {
					podcastPlayer.stopWithReason(StopReason.UNKNOW);
					scheduleServiceAction("msa.playback.state.paused");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scheduleServiceAction(String action) {
		try {
			Intent intent = new Intent(this.getApplicationContext(),
					PlayBackService.class);
			intent.setAction(action);
			// Fixed request code 2310 with FLAG_UPDATE_CURRENT updates an existing matching
			// PendingIntent rather than creating another.
			PendingIntent pendingIntent = PendingIntent.getService(
					this.getApplicationContext(), 2310, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			long retryInMillis = System.currentTimeMillis() + retryDelay;
			// RTC_WAKEUP fires even if the device is asleep, at wall-clock now plus retryDelay.
			alarmMgr.set(AlarmManager.RTC_WAKEUP, retryInMillis, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * One static lock for the process, created on first use. It is not reference counted, so a
	 * single release undoes any number of acquires.
	 */
	private static synchronized WifiLock getWifiLock(Context context) {
		if (wifiLock == null) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"msa.apps.PlayBackService.wifilock");
			wifiLock.setReferenceCounted(false);
		}
		return wifiLock;
	}

	private static synchronized WakeLock getWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"msa.apps.PlayBackService.wakelock");
			wakeLock.setReferenceCounted(false);
		}
		return wakeLock;
	}

	private void acquireLocks() {
		try {
			Context context = this.getApplicationContext();
			WifiLock currentWifiLock = getWifiLock(context);
			// The isHeld checks make repeated play commands harmless.
			if (!currentWifiLock.isHeld()) {
				currentWifiLock.acquire();
			}

			WakeLock currentWakeLock = getWakeLock(context);
			if (!currentWakeLock.isHeld()) {
				currentWakeLock.acquire();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With stopping true the Wi-Fi lock stays held; the wake lock is always released.
	 */
	private void releaseLocks(boolean stopping) {
		// Releasing wifi lock
		if (!stopping) {
			try {
				WifiLock currentWifiLock = getWifiLock(this
						.getApplicationContext());
				if (currentWifiLock.isHeld()) {
					currentWifiLock.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Releasing wake lock
		try {
			WakeLock currentWakeLock = getWakeLock(this.getApplicationContext());
			if (currentWakeLock.isHeld()) {
				currentWakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Takes both a RemoteControlClient code and a PlaybackState code because only one backend is
	 * used. Position is -1 when there is no player or reading it throws, and the playback speed is
	 * fixed at 1.0.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void updatePlaybackState(int actionPlayback, int actionMediaSession) {
		if (useMediaSession) {
			PlaybackState state;
			PlaybackState.Builder sessionPlaybackStateBuilder = new PlaybackState.Builder();
			sessionPlaybackStateBuilder
					.setActions(PlaybackState.ACTION_PLAY
							| PlaybackState.ACTION_PAUSE
							| PlaybackState.ACTION_PLAY_PAUSE
							| PlaybackState.ACTION_REWIND
							| PlaybackState.ACTION_FAST_FORWARD
							| PlaybackState.ACTION_SKIP_TO_NEXT
							| PlaybackState.ACTION_SKIP_TO_PREVIOUS);

			long position = -1;
			PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
			if (podcastPlayer != null) {
				try {
					position = podcastPlayer.getCurrentPosition();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			state = sessionPlaybackStateBuilder.setState(actionMediaSession,
					position, 1.0f).build();
			setMediaSessionPlaybackState(state);

		} else {
			setRemoteControlPlaybackState(actionPlayback);
		}
	}

	@Deprecated
	private void setRemoteControlPlaybackState(int state) {
		try {
			if (remoteControlClient != null) {
				remoteControlClient.setPlaybackState(state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setMediaSessionPlaybackState(PlaybackState state) {
		try {
			if (mediaSession != null) {
				mediaSession.setPlaybackState(state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns early when the active backend is missing, or when there is no episode, no
	 * now-playing uuid or no stream info. The uuid is the cache key: a cached bitmap for the same
	 * key and 600 pixels high is reused directly. Otherwise the cache is cleared and artwork is
	 * prefetched at 600 from the episode image URL, then the now-playing image URL, with
	 * default_image_large as the fallback resource.
	 */
	public void updateMetadata() {
		if (useMediaSession) {
			if (mediaSession == null)
				return;
		} else {
			if (remoteControlClient == null)
				return;
		}

		PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
		if (podcastPlayer == null || podcastPlayer.getEpisode() == null)
			return;

		String artUrl = podcastPlayer.getEpisode().getNowPlayingUuid();

		if (artUrl == null)
			return;

		String fallbackUrl = podcastPlayer.getEpisode().getEpisodeImgUrl();

		MediaItem currentPodcastItem = podcastPlayer.getStreamInfo();
		if (currentPodcastItem == null)
			return;

		Bitmap currentArt = null;

		if (artworkCache != null && artUrl != null
				&& artUrl.equalsIgnoreCase(artworkCache.url)) {
			currentArt = artworkCache.bitmap;
		}

		// The 600 check matches the size requested from prefetch, so a bitmap of a different
		// height is refetched.
		if (currentArt != null && currentArt.getHeight() == 600) {

			try {
				setMetadata(currentPodcastItem, currentArt);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (artworkCache != null) {
			artworkCache.clear();
		}

		final String urls[] = { fallbackUrl, podcastPlayer.getEpisode().getNowPlayingImgUrl() };

		ImageUtils.prefetch(this.getApplicationContext(), 600, new ArtworkCallback(
				this, currentPodcastItem, artUrl), R.drawable.default_image_large,
				urls);
	}



	/**
	 * Records the bitmap and its key in the cache before applying metadata, so a later
	 * updateMetadata for the same key reuses it.
	 */
	void onArtworkLoaded(final String artUrl,
						  final Bitmap artImage, final MediaItem currentPodcastItem) {
		artworkCache.bitmap = artImage;
		artworkCache.url = artUrl;

		try {
			setMetadata(currentPodcastItem, artImage);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setMetadata(final MediaItem currentPodcastItem,
			final Bitmap currentArt) {
		if (useMediaSession) {
			setMediaSessionMetadata(currentPodcastItem, currentArt);
		} else {
			setRemoteControlMetadata(currentPodcastItem, currentArt);
		}
	}

	@Deprecated
	private void setRemoteControlMetadata(final MediaItem currentPodcastItem,
			final Bitmap currentArt) {

		if (remoteControlClient != null) {
			// editMetadata(true) starts from empty, replacing all earlier fields. Artwork is added
			// only when the media-player-widget preference is on.
			RemoteControlClient.MetadataEditor _metadataEditor = remoteControlClient
					.editMetadata(true)
					.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
							currentPodcastItem.getArtist())
					.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
							currentPodcastItem.getAlbum())
					.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
							currentPodcastItem.getTitle())
					.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
							currentPodcastItem.getDuration());

			if (AppPreferences.getShowMediaPlayerWidget()) {
				_metadataEditor.putBitmap(
						RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
						currentArt);
			}
			_metadataEditor.apply();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setMediaSessionMetadata(final MediaItem currentPodcastItem,
			final Bitmap currentArt) {

		if (mediaSession != null) {
			MediaMetadata.Builder builder = new MediaMetadata.Builder()
					.putString(MediaMetadata.METADATA_KEY_ARTIST,
							currentPodcastItem.getArtist())
					.putString(MediaMetadata.METADATA_KEY_ALBUM,
							currentPodcastItem.getAlbum())
					.putString(MediaMetadata.METADATA_KEY_TITLE,
							currentPodcastItem.getTitle())
					.putLong(MediaMetadata.METADATA_KEY_DURATION,
							currentPodcastItem.getDuration());
			// Artwork is added only when the same widget preference is on, so with it off the
			// session shows text metadata alone.
			if (AppPreferences.getShowMediaPlayerWidget()) {
				builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART,
						currentArt);
			}
			mediaSession.setMetadata(builder.build());
		}
	}

	/**
	 * Sends a broadcast named by the given action with track fields and the playing flag. Nothing
	 * is sent when there is no player or no stream info, and failures while reading fields are
	 * caught.
	 */
	public static void broadcastPlayState(Context context, String action) {
		PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
		if (podcastPlayer != null) {
			MediaItem currentPodcastItem = podcastPlayer.getStreamInfo();
			if (currentPodcastItem != null) {
				try {
					final Intent broadcast = new Intent(action);
					broadcast.putExtra("id", currentPodcastItem.getId());
					broadcast.putExtra("artist", currentPodcastItem
							.getArtist());
					broadcast
							.putExtra("album", currentPodcastItem.getAlbum());
					broadcast.putExtra("track", currentPodcastItem.getTitle());
					broadcast.putExtra("playing", podcastPlayer.isPlaying());
					broadcast.putExtra("duration", currentPodcastItem
							.getDuration());
					broadcast.putExtra("position", podcastPlayer
							.getCurrentPosition());
					context.sendBroadcast(broadcast);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static SourceType getSourceType() {
		return playSource;
	}

	public static void setSourceType(SourceType playSource) {
		PlayBackService.playSource = playSource;
	}

	/**
	 * Delay in milliseconds before the alarm set by scheduleServiceAction fires.
	 */
	private final int retryDelay = 100;

	private BroadcastReceiver headsetReceiver = new PlayBackService$HeadsetConnectionReceiver(
			this);

	private BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(
			this);

	/**
	 * Called by EventBus on the main thread. It clears the A2DP flag and applies the disconnect
	 * action without waiting for a broadcast.
	 */
	public void onEventMainThread(Placeholder event) {
		if (event != null) {
			bluetoothA2dpOn = false;
			PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
			if (podcastPlayer != null) {
				handleBluetoothDisconnected(podcastPlayer);
			}
		}
	}

	/**
	 * Pause marks pausedByBluetooth so a reconnect can resume; stop returns false so no
	 * notification is reposted. The message is posted for every action, including KeepPlaying.
	 */
	private boolean handleBluetoothDisconnected(final PodcastPlayer podcastPlayer) {
		boolean showNotification = true;
		if (AppPreferences.getHeadsetDisconnectAction() == EndOfPlaybackAction.Pause) {
			podcastPlayer
					.pauseWithReason(true,
							PauseReason.PAUSED_BY_BLUETOOTH_HEADSET_DISCONNECTION);
			DebugLog.debug("Bluetooth disconnected");
			pausedByBluetooth = true;
		} else if (AppPreferences.getHeadsetDisconnectAction() == EndOfPlaybackAction.Stop) {
			podcastPlayer.stopAsync(true, false, true, StopReason.UNKNOW);
			showNotification = false;
		} else if (AppPreferences.getHeadsetDisconnectAction() == EndOfPlaybackAction.KeepPlaying) {
		}

		SnackbarHelper.postMessage(getString(R.string.bluetooth_headset_disconnected),
				-1, MessageType.Info);
		return showNotification;
	}

	final void startBluetoothPolling() {
		// A separate thread keeps BluetoothPoller's work off the calling thread.
		Thread t = new Thread(new BluetoothPoller(this));
		t.start();
	}

	final void updateBluetoothA2dpState() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Caches the current A2DP route in the static flag read by isBluetoothA2dpOn.
		bluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
	}

	// Checks once a second, up to 360 times, whether the Bluetooth A2DP route
	// is back and resumes playback paused by the disconnection.
	final void pollBluetoothReconnected(final PodcastPlayer podcastPlayer) {
		int i = 0;
		// Ends when the service stops running, the player starts playing, A2DP returns, or the
		// count limit is passed.
		while (isRunning() && podcastPlayer != null
				&& !podcastPlayer.isPlaying()) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.isBluetoothA2dpOn()) {
				try {
					if (podcastPlayer.hasPauseReasons() && pausedByBluetooth) {
						podcastPlayer
								.removePauseReason(PauseReason.PAUSED_BY_BLUETOOTH_HEADSET_DISCONNECTION);
						podcastPlayer
								.removePauseReason(PauseReason.PAUSED_AUDIO_BECOMING_NOISY);

						if (!podcastPlayer.hasPauseReasons()) {
							try {
								podcastPlayer.resume();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared once A2DP is back even if other pause reasons kept playback paused.
				pausedByBluetooth = false;
				break;
			}

			try {
				Thread.sleep(1000);
				DebugLog.debug("pullBluetoothReconnected keep pulling count " + i);
				// An interrupted sleep skips the increment, so only full one-second waits count
				// toward the limit.
				i++;
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (i > 36 * 10) {
				break;
			}
		}
	}
}
