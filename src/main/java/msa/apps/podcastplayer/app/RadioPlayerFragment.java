/*
 * Drives the live radio player screen: it shows the selected station, starts loading its stream,
 * and mirrors player state, playback position, bookmark, sleep timer and alarm status in the views
 * and toolbar menu. On activity creation it binds click listeners, runs updatePlayback, and
 * registers a PlaybackTimerListener with the playback service controller, which onDestroy
 * unregisters. While resumed it is registered with EventBus, which delivers PlayerContext and
 * PlaybackPositionEvent on the main thread through the onEventMainThread methods. The field
 * stopped, set by those events, decides whether the play button restarts the saved stream or
 * resumes the player.
 */
package msa.apps.podcastplayer.app;

import de.greenrobot.event.EventBus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import msa.apps.podcastplayer.alarm.RadioAlarmHelper;
import msa.apps.podcastplayer.app.cast.CastUtility;
import msa.apps.podcastplayer.app.preferences.RadioSettingsActivity;
import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.app.service.PlayBackServiceController;
import msa.apps.podcastplayer.app.service.PlaybackCallback;
import msa.apps.podcastplayer.app.timepicker.TimeDurationPickerDialog;
import msa.apps.podcastplayer.audio.PlayerEngine;
import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.FeedDetails;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.util.NetworkUtils;
import msa.apps.podcastplayer.util.TimeFormatter;
import podcast.widget.video.SourceType;

public class RadioPlayerFragment extends BasePodcastFragment {    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.radio_player, container, false);
		// The countdown stays hidden until the playback callback reports a running sleep timer.
		sleepTimerCountDown = (TextView)view.findViewById(R.id.textView_sleep_timer_count_down);
		if(sleepTimerCountDown!=null) {
			sleepTimerCountDown.setVisibility(View.GONE);
		}
		// Kept in a field because loadLogo draws the blurred copy of the station logo here.
		logoBackground = (ImageView)view.findViewById(R.id.imageView_radio_logo_bg);
		actionToolbar2 = (Toolbar)view.findViewById(R.id.player_actiontoolbar);
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);
		setToolbarHidden(false);
		// The toolbar must be configured before setupClickListeners and updatePlayback run, since
		// those touch views and menu state the later steps rely on.
		castManager = CastUtility.getCastManager(getActivity());

		configureToolbar(actionToolbar2, R.menu.radio_fragment_actionbar);	
		actionToolbar2.setTitle(R.string.radio);
		setupClickListeners();
		// The stored show-search-hint flag decides whether the station's stream is loaded and
		// started automatically.
		updatePlayback(AppPreferences.getShowSearchHint());
		showCoachMarks(getDisplayMode().toString(), 1, R.layout.coach_radio_player);
		
		PlayBackService.setSourceType(SourceType.LOCAL);
		bindPlaybackService();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// With a sticky registration the last posted PlayerContext or position event is delivered
		// at once, so the screen catches up with a player that changed state while it was paused.
		EventBus.getDefault().registerSticky(this);
		// The shared toolbar and tabs are hidden while this screen is visible and restored in
		// onPause.
		this.setToolbarVisible(false);
		this.getPodcastActivity().setTabsLayoutVisible(false);
	
		updateSleepIcon();
		updateAlarmText(isAlarmSet());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		this.setToolbarVisible(true);
		this.getPodcastActivity().setTabsLayoutVisible(true);
	}
	
	@Override
	public void onDestroy()  {
		try {
			// Unregisters the same listener instance that bindPlaybackService registered; a
			// failure is only printed so that super.onDestroy still runs.
			PlayBackServiceController.getInstance(getContext()).unregister(playbackListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	protected void setToolbarVisible(boolean visible) {
		Toolbar toolbar = getActionToolbar();
		if(toolbar!=null) {
			if(visible) {
				toolbar.setVisibility(View.VISIBLE);
			}
			else {
				toolbar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDisplayModeChanged(boolean discovered) {
		updatePlayback(AppPreferences.getShowSearchHint());
	}

	protected void setupClickListeners() {
		// The alarm text view acts as the alarm toggle and the countdown acts as the entry point
		// to the sleep timer duration dialog.
		TextView textView_sleep_timer = (TextView)findView(R.id.radio_alarm_text);
		textView_sleep_timer.setOnClickListener(new AlarmToggleListener(this));
		ImageButton imageView_live_stream_play = (ImageButton)findView(R.id.imageView_live_stream_play);
		imageView_live_stream_play.setOnClickListener(new RadioPlayClickListener(this));		
		if(sleepTimerCountDown!=null) {
			sleepTimerCountDown.setOnClickListener(new SleepCountdownListener(this));
		}
	}
	
	/**
	 * Picks the station to show and decides whether to load its stream. The current podcast comes
	 * from AppPreferences, or else from the database by the saved now-playing uuid. A live stream
	 * that is already playing gets the PLAYING state; otherwise the UI is reset. A non-radio feed
	 * is swapped for the now-playing entry and never loads. A radio station whose feed URL differs
	 * from the saved uuid always loads. For example, if station A is playing and B is selected,
	 * the screen shows PLAYING, then flips to BUFFERING and starts a playlist task for B. Any
	 * exception is printed, and the method returns true in every case.
	 */
	public boolean updatePlayback(boolean useSearchHint) {
		try {
			PodcastPlayer playerWrapper = PodcastPlayer.getInstance();
			PlayerPreferences playerPrefs = PlayerPreferences.load(getContext());
			Podcast currentPodcast = null;
			currentPodcast = AppPreferences.getPodcastType();
			if(currentPodcast==null) {
				// The lookup result is written back so later calls and isAlarmSet see the same
				// station.
				currentPodcast = DbManager.INSTANCE.categoryTable.findByPoduuid(playerPrefs.getNowPlayingUuid());
				AppPreferences.setPodcastType(currentPodcast);
			}
			// if live stream is playing
			if(playerWrapper.isActuallyPlaying() && !playerWrapper.isLocal()) {
				try {
					PlayerContext context = new PlayerContext(PlayerState.PLAYING, playerWrapper.getEpisode());
					onEventMainThread(context);
					// The station already playing is the one shown, so there is nothing to reload.
					if(playerPrefs.getNowPlayingUuid().equals(currentPodcast.getFeedUrl())) {
						useSearchHint = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// reset player ui state
			else {
				onEventMainThread(new PlayerContext(PlayerState.RESET, playerWrapper.getEpisode()));
			}
			FeedType feedType = currentPodcast.getType(); 
			if(feedType!=FeedType.RADIO) {
				currentPodcast = DbManager.INSTANCE.categoryTable.findByPoduuid(playerPrefs.getNowPlayingUuid());		
				useSearchHint = false;
			}
			else {
				// the shown station is not the saved one, so it has to be loaded
				if(playerPrefs==null || playerPrefs.getNowPlayingUuid()==null || !playerPrefs.getNowPlayingUuid().equals(currentPodcast.getFeedUrl())) {
					useSearchHint = true;
				}
			}
			showStation(currentPodcast);

			// load and play the station's stream
			if(useSearchHint) {
				onEventMainThread(new PlayerContext(PlayerState.BUFFERING, playerWrapper.getEpisode()));
			    // Only one playlist load may run at a time; an earlier task is cancelled before
			    // the new one starts.
			    cancelLoad();
			    loadTask = new RadioPlaylistTask(this, currentPodcast);
			    loadTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	protected void showStation(Podcast stream) {
		// When feed details exist, their filter text replaces the stream's image URL before the
		// logo loads.
		FeedDetails settings = SubscriptionManager.Instance.getFeedDetails(stream.getFeedUrl());
		if(settings!=null) {
			stream.setImageUrl(settings.getFilterText());
		}
		TextView text_live_stream_play_title = (TextView)findView(R.id.live_stream_play_title);
    	if(text_live_stream_play_title!=null) {
    		String title = stream.getTitlePrefix();
    		text_live_stream_play_title.setText(title);
    		TextView text_live_stream_play_subtitle = (TextView)findView(R.id.live_stream_play_subtitle);
    		title = stream.getTitleSuffix();
    		// Stations without a title suffix hide the subtitle line entirely instead of showing
    		// an empty row.
    		if(title==null) {
    			text_live_stream_play_subtitle.setVisibility(View.GONE);    			
    		}
    		else {
    			text_live_stream_play_subtitle.setVisibility(View.VISIBLE);
    			text_live_stream_play_subtitle.setText(title);
    		}
    		
    		TextView field = (TextView) findView(R.id.radio_location);
            field.setText("  " + stream.getLink());
            field = (TextView) findView(R.id.radio_fm);
            field.setText("  " + stream.getDisplayDate());

            loadLogo(stream.getImageUrl());
           
    		TextView text_disp = (TextView) findView(R.id.radio_disp);
    		text_disp.setText(stream.getThumbnailUrl());
    		boolean bookmarked = DbManager.INSTANCE.podTable.isFavorite(stream.getFeedUrl());
    		// Only the entry under the bookmark action id is ever stored, so each shown station
    		// replaces the previous one and the menu can read it back later in setupMenu.
    		BookmarkState bookmarkState = new BookmarkState(this);
    		bookmarkState.stationId = stream.getFeedUrl();
    		bookmarkState.bookmarked = bookmarked;
    		bookmarkStates.put(R.id.action_bookmark, bookmarkState);
    		updateBookmarkIcon(bookmarked);
    		updateSleepIcon();
    		updateAlarmText(isAlarmSet());
    	}
	}
	
	void loadLogo(String logoUrl) {
		ImageView logoView = (ImageView) findView(R.id.imageView_radio_logo);
        // The same URL fills both the sharp logo and its blurred background, each 600 pixels wide
        // with the large default image as placeholder.
        ImageUtils.display(getContext(), logoView, 600, null,
				R.drawable.default_image_large, logoUrl);
        ImageUtils.displayBlurred(getContext(), logoBackground, 600, null,
				R.drawable.default_image_large, logoUrl);
	}

    private void bindPlaybackService() {
        playbackListener = new PlaybackTimerListener(this);
        try {
        	PlayBackServiceController.getInstance(getContext()).register(playbackListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    void showSleepTimerDialog(View v) {
		final android.support.v4.app.FragmentManager fm = getFragmentManager();

		final TimeDurationPickerDialog dialog = new TimeDurationPickerDialog();

		// The last saved duration in minutes becomes the dialog's starting value, so a value
		// picked earlier shows up again the next time.
		int min = AppPreferences.getSleepModeTimer();
		dialog.setDialogTitle(getString(R.string.sleep_mode_timer));
		dialog.setValue(min);
		dialog.setUnitText(getString(R.string.min));

		dialog.setTimeSetListener(new SleepTimerSelectionListener(this));

		dialog.show(fm, "fragment_dlg");
	}
        
    TextView sleepTimerCountDown;
    private PlaybackCallback playbackListener;
    private MenuItem bookmarkMenuItem;
	private MenuItem sleepMenuItem;
	
	private void updateBookmarkIcon(boolean bookmarked) {
		// The icon only changes once setupMenu has found the menu item and a station has been
		// shown; the stored flag is updated too, so the next toggle flips from the value on
		// screen.
		if(bookmarkMenuItem!=null && bookmarkStates.get(R.id.action_bookmark)!=null) {
			((BookmarkState)bookmarkStates.get(R.id.action_bookmark)).bookmarked = bookmarked;
			if(bookmarked) {
				bookmarkMenuItem.setIcon(R.drawable.bookmark);
			}
			else {
				bookmarkMenuItem.setIcon(R.drawable.bookmark_gray);
			}
		}
	}
	
	private void showVolumeDialog() {
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// The seek bar spans the music stream's volume steps, and its listener gets the
		// AudioManager to apply changes.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.seekbar_low_high, null);
        builder.setView(view);
        
        SeekBar volumeSeek = (SeekBar)view.findViewById(R.id.seekBar_level);
        volumeSeek.setProgress(currentVolume);
        volumeSeek.setMax(maxVolume);
        volumeSeek.setOnSeekBarChangeListener(new RadioVolumeSeekListener(this, audioManager));
        android.app.AlertDialog dlg = builder.create();
        dlg.show();
	}
	
	private void updateSleepIcon() {
		if(sleepMenuItem!=null) {
			// The flag read by getLocationPromptShown serves as the sleep timer on/off state
			// throughout this class and in SleepTimerSelectionListener.
			boolean isTimerOn = AppPreferences.getLocationPromptShown();
			if(isTimerOn) {
				sleepMenuItem.setIcon(R.drawable.sleep_white_36);
			}
			else {
				sleepMenuItem.setIcon(R.drawable.sleep_gray_36);
			}
		}
	}
	
	/**
	 * Flips the stored timer flag and cancels or starts the service's sleep timer to match, then
	 * refreshes the menu icon.
	 */
	public void toggleSleepTimer() {
		boolean isTimerOn = AppPreferences.getLocationPromptShown();
		if(isTimerOn) {
			AppPreferences.setLocationPromptShown(false);
			PlayBackServiceController.getInstance(getContext()).cancelSleepTimer();
		}			
		else {	
			AppPreferences.setLocationPromptShown(true);
			PlayBackServiceController.getInstance(getContext()).startSleepTimer();
		}
		updateSleepIcon();
	}
	
	/**
	 * Builds a fresh set of player preferences for a radio stream: no podcast, audio only, with
	 * the given URL as both file and stream URL plus the full URL list. The engine is the Android
	 * MediaPlayer only when the radio player setting chooses it. The preferences are saved as the
	 * episode source before playback, so a later PlayerPreferences.load in togglePlayback can
	 * replay the same stream.
	 */
	public void playStation(String url, Podcast stream, boolean local, List urls) {
        // Play the stream
        PodcastPlayer player = PodcastPlayer.getInstance();
        player.setContext(getContext());
        PlayerPreferences playerPrefs = new PlayerPreferences();
        playerPrefs.setNowPlayingTitle(stream.getTitle());
        playerPrefs.setNowPlayingPod(false);
        playerPrefs.setNowPlayingUuid(stream.getFeedUrl());
        playerPrefs.setNowPlayingImgUrl(stream.getImageUrl());
        playerPrefs.setNowPlayingFileUrl(url);
		playerPrefs.setStreamUrl(url);
        playerPrefs.setNowPlayingAudio(true);
		playerPrefs.setUseAndroidMediaPlayer(AppPreferences.getRadioPlayer()==PlayerEngine.MediaPlayer);
		playerPrefs.setRadioFileUrls(urls);
		AppPreferences.setEpisodeSource(playerPrefs);
        player.play(playerPrefs);	
	}
	
	private HashMap bookmarkStates = new HashMap();
    private Toolbar actionToolbar2 = null;
    private static ImageView logoBackground = null;

	private RadioPlaylistTask loadTask;
    
	/**
	 * Cancels the running playlist task, interrupting it if needed, and drops the reference so it
	 * is not cancelled twice.
	 */
	private void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

    public void onEventMainThread(PlaybackPositionEvent event) {
		if (event != null) {
			// The playback position is formatted by TimeFormatter and shown as the live stream's
			// elapsed time.
			String timing = TimeFormatter.format(event.getPosition());
			try {
				TextView text_live_stream_timing = (TextView)findView(R.id.textView_live_stream_timing);
				if(text_live_stream_timing!=null) {
					text_live_stream_timing.setText(timing);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean stopped = false;
	
	/**
	 * Maps each player state to the status label, the play or stop icon and the spinner. PLAYING
	 * and BUFFERING clear stopped; error, stop, reset and every connection failure set it; PAUSED
	 * leaves it unchanged, so a pause is resumed rather than restarted. Nothing changes if any of
	 * the three views is missing.
	 */
	public void onEventMainThread(PlayerContext event) {
		if (event != null) {
			PlayerState rp = event.getPlayer();
			TextView now_playing_label_radio = (TextView)findView(R.id.now_playing_label_radio);
			ProgressBar progressBar_radio = (ProgressBar)findView(R.id.progressBar_radio);
			ImageButton button = (ImageButton)findView(R.id.imageView_live_stream_play);
			if(now_playing_label_radio!=null && progressBar_radio!=null && button!=null) {
				try {
					if(rp == PlayerState.PLAYING){
						now_playing_label_radio.setText("Now Playing");
						progressBar_radio.setVisibility(View.INVISIBLE);
						button.setImageResource(R.drawable.player_stop);
						stopped = false;
					} else if (rp == PlayerState.BUFFERING) {
						now_playing_label_radio.setText("Connecting. Please wait...");
						progressBar_radio.setVisibility(View.VISIBLE);
						button.setImageResource(R.drawable.player_stop);
						stopped = false;
					} else if (rp == PlayerState.ERROR) {
						errorCount = 0;
						now_playing_label_radio.setText("Stopped on error");
						button.setImageResource(R.drawable.player_play);
						progressBar_radio.setVisibility(View.INVISIBLE);
						stopped = true;
					} else if (rp == PlayerState.PAUSED) {
						now_playing_label_radio.setText("Paused");
						progressBar_radio.setVisibility(View.INVISIBLE);
						button.setImageResource(R.drawable.player_play);
					} else if (rp == PlayerState.STOPPED) {
						errorCount = 0;
						stopped = true;
						now_playing_label_radio.setText("Stopped");
						button.setImageResource(R.drawable.player_play);
						progressBar_radio.setVisibility(View.INVISIBLE);
					} else if (rp == PlayerState.RESET) {
						errorCount = 0;
						stopped = true;
						now_playing_label_radio.setText("Stopped");
						button.setImageResource(R.drawable.player_play);
						progressBar_radio.setVisibility(View.INVISIBLE);
					}
					else if (rp == PlayerState.CONNECTION_TIMEOUT) {
						errorCount = 0;
						// A timeout after a stop the user already saw keeps the earlier label
						// instead of replacing it with the timeout message.
						if(!stopped)
							now_playing_label_radio.setText("Connection timed out. Please use longer time in settings.");
						button.setImageResource(R.drawable.player_play);
						progressBar_radio.setVisibility(View.INVISIBLE);
						stopped = true;
					}
					else if (rp == PlayerState.CONNECTION_ERROR) {
						errorCount = 0;
						now_playing_label_radio.setText("Connection error");
						button.setImageResource(R.drawable.player_play);
						progressBar_radio.setVisibility(View.INVISIBLE);
						stopped = true;
					}
					else if (rp == PlayerState.CONNECTION_NO_NETWORK) {
						errorCount = 0;
						now_playing_label_radio.setText("No network connection");
						button.setImageResource(R.drawable.player_play);
						progressBar_radio.setVisibility(View.INVISIBLE);
						stopped = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The sleep icon is refreshed on every state change, since the timer flag may have
				// changed meanwhile.
				updateSleepIcon();
			}
		}
	}
	
	/**
	 * The icon flips at once and the subscription change runs on a BookmarkThread. The toggle
	 * needs the menu item and a shown station; otherwise nothing happens.
	 */
	public void toggleBookmark() {
		if(this.bookmarkMenuItem!=null && bookmarkStates.get(R.id.action_bookmark)!=null) {
			boolean bookmarked = ((BookmarkState)bookmarkStates.get(R.id.action_bookmark)).bookmarked;
			updateBookmarkIcon(!bookmarked);
			String stationUrl = ((BookmarkState)bookmarkStates.get(R.id.action_bookmark)).stationId;
			if(stationUrl!=null) {
				Thread thread = new BookmarkThread(this, stationUrl);
				thread.start();
			}
		}
	}

	private com.google.android.libraries.cast.companionlibrary.cast.i castManager;
	
	private void updateAlarmText(boolean alarmSet) {
		TextView textView_alarm_status_radio = (TextView)findView(R.id.radio_alarm_text);
		if(textView_alarm_status_radio!=null) {
			if(!alarmSet) {
				textView_alarm_status_radio.setText(" OFF");
				textView_alarm_status_radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_gray_36, 0, 0, 0);
				textView_alarm_status_radio.setTextColor(Color.GRAY);
			}
			else {
				// The alarm time is stored in milliseconds and shown in the user's locale time
				// format, for example " 7:30 AM" or " 07:30".
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(AppPreferences.getRadioAlarmTime());
				textView_alarm_status_radio.setText(" " + DateFormat.getTimeFormat(getContext()).format(new Date(c.getTimeInMillis())));
				textView_alarm_status_radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_orange_36, 0, 0, 0);
				textView_alarm_status_radio.setTextColor(getResources().getColor(R.color.color_primary));
			}
		}
	}
	
	/**
	 * The alarm counts as set only when the station saved for the alarm is the same as the current
	 * station; a missing alarm station means not set.
	 */
	public boolean isAlarmSet() {
		Podcast alarmStation = RadioAlarmHelper.Instance.loadStation(preferences, true);
		Podcast nowPlayingPodast = AppPreferences.getPodcastType();
		boolean alarmSet = false;
		if(alarmStation!=null)
			alarmSet = alarmStation.isSameAs(nowPlayingPodast);
		return alarmSet;
	}
	
	/**
	 * Saving a null station clears the alarm and saving the current one sets it. The label shows
	 * the new state before the system alarm is cancelled or scheduled.
	 */
	public void toggleAlarm(View v) {
		boolean alarmSet = isAlarmSet();
		if(alarmSet) {
			RadioAlarmHelper.Instance.saveStation(null, preferences);
		}
		else {
			RadioAlarmHelper.Instance.saveStation(AppPreferences.getPodcastType(), preferences);
		}
		updateAlarmText(!alarmSet);
		if(alarmSet) {
			RadioAlarmHelper.Instance.cancelAlarm(getContext());
		}
		else {
			RadioAlarmHelper.Instance.scheduleAlarm(getContext());
		}
	}
	
	/**
	 * A play or buffering state stops the player, cancels any load and clears the show-search-hint
	 * flag, so updatePlayback will not auto-start on return. Otherwise playback is blocked with a
	 * warning when streaming is limited to Wi-Fi and none is available. After a stop the saved
	 * non-podcast stream is played again; otherwise a non-local player resumes.
	 */
	public void togglePlayback(View v) {
		try {
			PodcastPlayer playerWrapper = PodcastPlayer.getInstance();
			// stop any ongoing transition and player state
			if(playerWrapper.isActuallyPlaying() || playerWrapper.isBuffering()) {
				cancelLoad();
				playerWrapper.stopWithReason(StopReason.UNKNOW);
				AppPreferences.setShowSearchHint(false);
			}
			else {
				if(AppPreferences.getStreamingWifiOnly() && !NetworkUtils.isWifiAvailable(getContext())) {
					try {
						showWarningMessage(getString(R.string.no_wifi_available_));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// after a stop, play the saved stream again
					if (stopped) {
						PlayerPreferences playerPrefs = PlayerPreferences.load(getContext());
						if(playerPrefs!=null && !playerPrefs.isNowPlayingPod()) {
							playerWrapper.play(playerPrefs);
						}
					}
					// resume previous playback
					else {
						if(!playerWrapper.isLocal()) {
							playerWrapper.resume();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setupViews() {
		// Records the radio view as the current view type so the app returns to this screen.
		AppPreferences.setViewType(ViewType.VIEW_RADIO, getContext());
	}
	
	@Override
	public ViewType getDisplayMode() {
		return ViewType.VIEW_RADIO;
	}

	@Override
	protected void setupMenu(Menu menu) {
		// The menu is created separately from the views, so the bookmark state saved by
		// showStation is applied here once the item exists.
		this.menu = menu;
		bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
		try {
			if(bookmarkStates.get(R.id.action_bookmark)!=null) {
				boolean bookmarked = ((BookmarkState)bookmarkStates.get(R.id.action_bookmark)).bookmarked;
				updateBookmarkIcon(bookmarked);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}        
        sleepMenuItem = menu.findItem(R.id.action_sleep_timer);
        updateSleepIcon();
	}


	@Override
	protected boolean onMenuItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		switch(id) {
		case R.id.action_bookmark:
			toggleBookmark();
			break;
		case R.id.action_sleep_timer:
			toggleSleepTimer();
			break;
		case R.id.action_car_mode:
			startActivity(new Intent(getContext(), CarModeActivity.class));
			break;

		case R.id.action_volume:
			showVolumeDialog();
			break;

		case R.id.action_settings:
			openRadioSettings();
			break;
		default:
			// Ids not handled here go to the base class, whose result is returned as handled.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
		
	public void openRadioSettings() {
		try {
			// The listener is handed over before the settings screen starts, so a logo picked
			// there reloads this screen's logo.
			RadioSettingsActivity.setSettingsListener(new RadioSettingsListener(this));
			startActivity(new Intent(getActivity(), RadioSettingsActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int errorCount=0;
	
}
