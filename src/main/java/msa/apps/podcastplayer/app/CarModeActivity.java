/*
 * Full-screen car playback screen that shows the now-playing title, blurred artwork and "position
 * / duration" text, and forwards taps, swipes and double taps to the shared PodcastPlayer
 * singleton. The activity is registered with the default EventBus only between onResume and
 * onPause. While registered, its onEventMainThread handlers take Timestamp, PlaybackPositionEvent
 * and PlayerContext events and refresh the text, the play/pause icon and the artwork. Duration is
 * cached in durationText, which onCreate and Timestamp events fill and each position update
 * appends. When the keep-screen-on preference is set, a CarModeCountdownTask runs, and every touch
 * resets idleCounter and undims the screen through dimScreen(false).
 */
package msa.apps.podcastplayer.app;

import de.greenrobot.event.EventBus;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.app.preferences.CarModeSettings;
import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.ResumeMode;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.event.Timestamp;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.GestureCallback;
import msa.apps.podcastplayer.settings.SwipeGestureListener;
import msa.apps.podcastplayer.util.OrientationUtils;
import msa.apps.podcastplayer.util.TimeFormatter;

/**
 * Full screen control for playback that is optimized for car controlling
 */
public class CarModeActivity extends FragmentActivity implements
		GestureCallback {

	// original brightness
	private static float originalBrightness = -0.5f;
	// imageloader
	private ImageView backgroundLogo;
	// screen on
	private boolean keepScreenOn;
	// timers
	private CarModeCountdownTask dimTimer;
	/**
	 * Package-private and reset to 5 by resetIdleCounter on every touch while keepScreenOn is set;
	 * nothing else in this class writes it.
	 */
	int idleCounter = 5;
	// gesture
	private SwipeGestureListener gestureController;
	// player info
	private String currentEpisodeId;
	// main text
	private String durationText = "";
	// gesture sensitivity
	private int gestureSensitivity = 50;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set layout
		setContentView(R.layout.car_mode);
		// lock screen rotation
		if (AppPreferences.getLockScreenRotation()) {
			// Locking keeps whichever orientation the device is in when the screen opens, instead
			// of forcing one fixed orientation.
			if (OrientationUtils.isLandscape(getApplicationContext())) {
				OrientationUtils.setLandscape(this);
			} else {
				OrientationUtils.setPortrait(this);
			}
		} else {
			OrientationUtils.unlockOrientation(this);
		}

		// setup gestures
		gestureController = new SwipeGestureListener(this, this);
		
		// set title
		TextView titleText = (TextView)findViewById(R.id.textView_play_title);
		// load may return null; the title then stays empty and loadArtwork falls back to the
		// default image.
		PlayerPreferences pp = PlayerPreferences.load(getApplicationContext());
		if(pp != null)
			titleText.setText(pp.getNowPlayingTitle());
		else
			titleText.setText("");
		
		// imageloader
		backgroundLogo = (ImageView) findViewById(R.id.imageView_podcast_logo_bg);
		// An artwork failure is only logged, so the controls still come up without a background.
		try {
			loadArtwork(pp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Add listeners
		ImageView start = (ImageView) findViewById(R.id.imageView_car_arrow_up);
		// Each arrow image and the play/pause image gets its own click listener, and each listener
		// is given this activity.
		start.setOnClickListener(new CarModeStartClickListener(this));

		ImageView refresh = (ImageView) findViewById(R.id.imageView_car_arrow_left);
		refresh.setOnClickListener(new CarModeStopClickListener(this));

		ImageView total = (ImageView) findViewById(R.id.imageView_car_arrow_right);
		total.setOnClickListener(new CarModeRefreshClickListener(this));
		
		ImageView playPause = (ImageView) findViewById(R.id.imageView_car_play_pause);
		playPause.setOnClickListener(new CarModeImageClickListener(this));
		
		// update play state (will be updated in song details)
		PodcastPlayer player = PodcastPlayer.getInstance();
		// Sets the starting icon from the player's current state; PlayerContext events keep it in
		// sync afterwards.
		if(player.isActuallyPlaying()) {
			playPause.setImageResource(R.drawable.car_mode_pause);
		}
		else {
			playPause.setImageResource(R.drawable.car_mode_play);			
		}
		
		// If formatting fails, durationText stays "", and position updates then end in " / ".
		try {
			durationText = TimeFormatter.formatTime(player.getDuration());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Gesture thresholds are read again on every resume, so changes made in CarModeSettings
		// apply as soon as the user returns.
		loadGestureSettings();
		// Registration here is paired with unregister in onPause, so the activity receives events
		// only while it is in the foreground.
		EventBus.getDefault().register(this);
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Read from the default shared preferences under "keepCarModeScreenOn", defaulting to
		// false.
		keepScreenOn = mPrefs.getBoolean("keepCarModeScreenOn", false);
		applyKeepScreenOn(keepScreenOn);
		if (!keepScreenOn) {
			dimScreen(false);
			// dimScreen(false) above starts a new countdown as a side effect; when keep-screen-on
			// is off that timer is not wanted, so it is cancelled at once.
			if (dimTimer != null) {
				dimTimer.cancel(true);
				dimTimer = null;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Any existing countdown is cancelled first, so at most one CarModeCountdownTask belongs to
	 * this activity at a time.
	 */
	private void applyKeepScreenOn(final boolean keepOn) {

		// stop the old timer
		if (dimTimer != null) {
			dimTimer.cancel(true);
			dimTimer = null;
		}

		if (keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			dimTimer = new CarModeCountdownTask(this);
			dimTimer.executeOnPool();
		} else {
			// Clear flag KEEP_SCREEN_ON
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Make the screen dimmer
	 * @param dim
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		void dimScreen(final boolean dim) {
		// The attributes are edited here and take effect only after the setAttributes call further
		// down.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float alphaValue = 1.0f;
		LinearLayout carView = (LinearLayout) findViewById(R.id.linearLayout_car_mode);
		
		// dim and set to zero
		if (dim) {
			// originalBrightness is static and starts at -0.5, so a negative value means "not
			// captured yet". It is captured only on the first dim. For example, with a window
			// brightness of 0.6, undimming restores 0.6. If the window was at
			// BRIGHTNESS_OVERRIDE_NONE (negative), the value stays negative and undimming falls
			// back to BRIGHTNESS_OVERRIDE_NONE.
			if (originalBrightness < 0) {
				originalBrightness = lp.screenBrightness;
			}
			lp.dimAmount = 1.0f; // Dim level. 0.0 - no dim, 1.0 - completely
			// opaque
			// dim
			lp.screenBrightness = 0f; // 0 - darkest, 1 - max brightness

			// ui
			alphaValue = 0.1f;
		} else {
			lp.dimAmount = 0.0f; // Dim level. 0.0 - no dim, 1.0 - completely
			// opaque
			// dim
			// undim
			if (originalBrightness > 0) {
				lp.screenBrightness = originalBrightness;
			} else {
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			}
			// Each undim restarts the countdown from scratch, so a touch always begins a fresh
			// idle period.
			if (dimTimer != null) {
				dimTimer.cancel(true);
				dimTimer = null;
			}
			dimTimer = new CarModeCountdownTask(this);
			dimTimer.executeOnPool();
		}

		// Set the new brightness to the window
		getWindow().setAttributes(lp);
		
		// Change the opacity of the car view
		try {
			// View.setAlpha exists only from API 11, which is why the method is marked with
			// TargetApi(HONEYCOMB).
			carView.setAlpha(alphaValue);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Update play/pause state
	 * @param imageView
	 */
	protected void togglePlayPause(ImageView imageView) {
		try {
			PodcastPlayer player = PodcastPlayer.getInstance();
			// Playing: pause with the user reason and show the play icon. Not playing: resume if
			// the player holds pause reasons, otherwise start from the saved PlayerPreferences;
			// the pause icon is set in both branches.
			if (player.isActuallyPlaying()) {
				player.pauseWithReason(true, PauseReason.PAUSED_BY_USER);
				imageView
						.setImageResource(R.drawable.car_mode_play);
			} else {
				if (player.hasPauseReasons()) {
					player.resume();
				} else {
					PlayerPreferences pp = PlayerPreferences.load(getApplicationContext());
					if(pp != null)
						player.play(pp);
				}

				imageView
						.setImageResource(R.drawable.car_mode_pause);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void seekBackward() {
		try {
			PodcastPlayer player = PodcastPlayer.getInstance();
			// Seeking is done only for local playback that is actually playing; otherwise the
			// swipe has no effect.
			if (player.isLocal() && player.isActuallyPlaying()) {
				player.seekBackward();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void seekForward() {
		try {
			PodcastPlayer player = PodcastPlayer.getInstance();
			if (player.isLocal() && player.isActuallyPlaying()) {
				player.seekForward();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void skipToNext() {
		try {
			PodcastPlayer player = PodcastPlayer.getInstance();
			// With no episode loaded, the saved preferences are set as the episode first. The skip
			// preference then picks between finishTrack (mark as completed) and advance, and only
			// for local playback.
			if (player.getEpisode() == null) {
				PlayerPreferences pp = PlayerPreferences.load(getApplicationContext());
				player.setEpisode(pp);
			}
			if (player.isLocal()) {
				ResumeMode mode = AppPreferences.getSkipBehavior();
				if (mode == ResumeMode.MARK_AS_COMPLETED) {
					player.finishTrack(true);
				} else {
					player.advance(true, false, false);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// gesture controller
		gestureController.handleTouch(ev);

		// Every touch goes to the gesture controller first and then through normal dispatch, so
		// buttons keep working. With keep-screen-on enabled, the touch also resets the idle
		// counter and undims, which restarts the countdown.
		if (keepScreenOn) {
			resetIdleCounter();
			dimScreen(false);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSwipe(int swipeDirection) {
		switch (swipeDirection) {
		// Direction codes from SwipeGestureListener: 1 skips to the next episode, 3 seeks forward,
		// 4 seeks backward, and any other value is ignored.
		case 1:
			skipToNext();
			break;
		case 3:
			seekForward();
			break;
		case 4:
			seekBackward();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleTap2() {
		// toggle play pause
		togglePlayPause((ImageView) findViewById(R.id.imageView_car_play_pause));
	}


	/**
	 * Load the artwork of the given episode into the background
	 */
	private void loadArtwork(PlayerPreferences pp) {
		// set background image
		if(pp == null) {
			backgroundLogo.setImageResource(R.drawable.default_image_small);
		}
		else {
			// Records which episode's artwork is on screen; the PlayerContext handler compares
			// against it to avoid reloading the same image.
			currentEpisodeId = pp.getNowPlayingUuid();
			// Load player info
			String albumArt = pp.getImageUrl();
			// background image
			ImageUtils.displayBlurred(getApplicationContext(), backgroundLogo, 500, null, R.drawable.default_image_small, albumArt);
		}
	}
	
	/**
	 * Updates only the cached duration text: a negative timestamp gives "--", anything else is
	 * formatted. The screen shows the new value with the next position event.
	 */
	public void onEventMainThread(Timestamp pl) {
		if (pl != null) {
				durationText ="--";
				if(pl.getTimestamp() >= 0)
					durationText = TimeFormatter.formatTime(pl.getTimestamp());
	} }

	public void onEventMainThread(PlaybackPositionEvent psEvent) {
		if (psEvent != null) {
			String timeText = TimeFormatter.formatTime(psEvent.getPosition());
			// ui
			TextView tv1 = (TextView) findViewById(R.id.textView_play_time);
			// Builds the time line as formatted position, then " / ", then the cached
			// durationText.
			tv1.setText(timeText + " / " + durationText);
		}
	}
	
	public void onEventMainThread(PlayerContext ctx) {

		if (ctx != null) {
			// ui
			PlayerState state = ctx.getPlayer();
			PlayerPreferences pp = ctx.getDateUtils();
			
			ImageView playPause = (ImageView) findViewById(R.id.imageView_car_play_pause);
			if(state == PlayerState.PLAYING) {
				playPause.setImageResource(R.drawable.car_mode_pause);
			}
			else {
				playPause.setImageResource(R.drawable.car_mode_play);
			}
			
			// set title
			TextView titleText = (TextView)findViewById(R.id.textView_play_title);
			if(pp != null)
				titleText.setText(pp.getNowPlayingTitle());

			// load artwork if state is buffering
			boolean loadArtwork = true;
			// Artwork is reloaded when buffering, when no episode has been shown yet, or when the
			// event's uuid differs from currentEpisodeId ignoring case. For example, "abc" against
			// "ABC" does not reload. A null pp never reloads, because of the check below.
			if (state == PlayerState.BUFFERING) {
				loadArtwork = true;
			}
			else {
				// set the image url
				if(currentEpisodeId == null)
					loadArtwork = true;
				else if(pp != null) {
					String uuid = pp.getNowPlayingUuid();
					if(uuid != null && !uuid.equalsIgnoreCase(currentEpisodeId))
						loadArtwork = true;
					else
						loadArtwork = false;					
				}
				else
					loadArtwork = false;
			}
			
			// load artwork
			if(loadArtwork && pp != null) {
				try {
					loadArtwork(pp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Load user preferences values
	 */
	private void loadGestureSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		gestureSensitivity = prefs.getInt("gestureSensitivityLevel", 50);
		// Higher sensitivity gives lower thresholds. The default 50 gives a distance of 60 and a
		// velocity of 35. At 100 both are 10. At 110 the distance is 0 and the velocity 5, and
		// both are clamped up to 10.
		int ditanceSen = 110 - gestureSensitivity;
		int velocitySen = 60 - (gestureSensitivity / 2);

		// validate
		if(ditanceSen < 10)
			ditanceSen = 10;
		if(velocitySen < 10)
			velocitySen = 10;
		
		// swipe gestures
		this.gestureController.setMinSwipeDistance(ditanceSen);
		this.gestureController.setMinVelocity(velocitySen);
	}
	
	/**
	 * Start car mode settings ui
	 * @param v
	 */
	public void onCarModeSettingsClick(View v) {
		// Opens CarModeSettings; onResume rereads the gesture and screen settings when the user
		// comes back.
		Intent settingsIntent = new Intent(this, CarModeSettings.class);
		startActivity(settingsIntent);
	}

	final void resetIdleCounter() {
		idleCounter = 5;
	}
}
