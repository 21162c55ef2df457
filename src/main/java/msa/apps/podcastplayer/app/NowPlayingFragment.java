/*
 * Runs the now-playing screen. It inflates the player layout, wires the transport buttons, seek
 * bar, speed and mode buttons and the toolbar menu, and keeps them in step with the shared
 * PodcastPlayer singleton. State comes in through EventBus main-thread handlers for PlayerContext,
 * Timestamp, PlaybackPositionEvent and LabeledValue, registered as sticky in onResume, and through
 * a PlaybackCallback that is registered with PlayBackServiceController in onActivityCreated and
 * removed in onDestroy. User actions go out as direct calls on PodcastPlayer,
 * PlayBackServiceController and AppPreferences, or as background tasks that load, favorite or
 * export. The episode, the feed and a few views live in static fields, so the static helpers can
 * use them without a fragment instance, and every instance shares them.
 */
package msa.apps.podcastplayer.app;

import de.greenrobot.event.EventBus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.sydevex.app.R;

import java.io.File;

import msa.apps.podcastplayer.app.cast.CastUtility;
import msa.apps.podcastplayer.app.cast.MediaSourceType;
import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.app.service.PlayBackServiceController;
import msa.apps.podcastplayer.app.service.PlaybackCallback;
import msa.apps.podcastplayer.app.timepicker.TimeDurationPickerDialog;
import msa.apps.podcastplayer.audio.MediaItemLoader;
import msa.apps.podcastplayer.audio.PlayMode;
import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.ResumeMode;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.LabeledValue;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.event.Timestamp;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.Subscription;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ShareHelper;
import msa.apps.podcastplayer.settings.ViewType;
import msa.apps.podcastplayer.util.TimeFormatter;

import podcast.widget.video.SourceType;

import nls.apps.ui.discreteseekbar.DiscreteSeekBar;
import nls.apps.ui.htmltextview.HtmlTextView;

/**
 * Displays the player and controls.
 */
public class NowPlayingFragment extends BasePodcastFragment {

    /**
     * Episode record last read from PlayerPreferences. onPlayToggleClick and createFullShareIntent
     * overwrite it, and because it is static every instance of the screen shares it.
     */
    private static PlayerPreferences currentEpisode;
    /**
     * Database row for the current episode, or null while none is loaded. createFullShareIntent
     * assigns it. The Timestamp handler, getPlaybackPosition, loadArtwork and bindEpisodeInfo read
     * it, and the PlayerContext handler treats null as a reason to reload.
     */
    static FeedEpisode currentPodcast;
    /**
     * Feed of the current episode. While it is null, loadArtwork does nothing and bindEpisodeInfo
     * leaves the feed title unset.
     */
    static Subscription currentFeed;

    /**
     * These are captured in onCreateView and kept static so the static setPageIndicator and
     * loadArtwork can reach them. They always point at the views of the most recent inflation.
     */
    private static ImageView artworkIndicator = null;
    private static ImageView infoIndicator = null;
    private static ImageView logoBackground = null;

    /**
     * Holds the result of PlayerState.updateViews for the last PlayerContext event.
     * onPlayToggleClick uses it to choose play() over resume(), and it decides whether the sleep
     * icon is refreshed.
     */
    private boolean controlsEnabled = false;
    private Toolbar toolbar = null;
    AudioManager audioManager;
    TextView sleepTimerCountText;
    Button speedButton = null;

    protected MediaInfo mediaInfo;
    com.google.android.libraries.cast.companionlibrary.cast.i castManager;
    private com.google.android.libraries.cast.companionlibrary.cast.a.d castCallback;
    MenuItem favoriteItem;
    private MenuItem sleepTimerItem;
    private MenuItem shareItem;
    PagerAdapter pagerAdapter;
    /**
     * Kept so onDestroy can unregister the same object that registerPlaybackCallback registered.
     */
    private PlaybackCallback playbackCallback;


    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.
     * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The static indicator and background views are taken from this inflation. The sleep
        // countdown text, when the layout has one, starts hidden.
        View view = inflater.inflate(R.layout.pod_player, container, false);
        artworkIndicator = (ImageView) view.findViewById(R.id.indicator_artwork_page);
        infoIndicator = (ImageView) view.findViewById(R.id.indicator_info_page);
        logoBackground = (ImageView) view.findViewById(R.id.imageView_podcast_logo_bg);
        sleepTimerCountText = (TextView) view.findViewById(R.id.textView_sleep_timer_count_down);
        if (sleepTimerCountText != null)
            sleepTimerCountText.setVisibility(View.GONE);
        // Stored here so onActivityCreated can hand it to configureToolbar after the activity
        // exists.
        toolbar = (Toolbar) view.findViewById(R.id.player_actiontoolbar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setToolbarHidden(false);
        castManager = CastUtility.getCastManager(getActivity());
        configureToolbar(toolbar, R.menu.now_playing_fragment_actionbar);

        // //Add Pager Adapter
        ViewPager viewPager = (ViewPager) findView(R.id.pager);
        // The pager is optional in the layout. The adapter gets this fragment and the child
        // fragment manager, so its pages are owned by this fragment.
        if (viewPager != null) {
            pagerAdapter = new PlayerPagerAdapter(NowPlayingFragment.this,
                    getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Controls are wired before syncPlaybackState, because that method replays the player's
        // current state through the same handlers that EventBus later calls, and those handlers
        // write into these views.
        initControls();
        syncPlaybackState();
        castManager = CastUtility.getCastManager(getActivity());
        // The source is reset to LOCAL every time the screen is created. It switches to REMOTE
        // only when castManager.g() is true.
        PlayBackService.setSourceType(SourceType.LOCAL);
        if (castManager.g()){
            PlayBackService.setSourceType(SourceType.REMOTE);
            // If K() throws either library exception, progress stays 0 and 0 is the position
            // passed to the remote load below.
            int progress =0;
            try{
                progress = (int) castManager.K();
            }
            catch (com.google.android.libraries.cast.companionlibrary.cast.c.d e) {
                e.printStackTrace();
            } catch (com.google.android.libraries.cast.companionlibrary.cast.c.b_2 e) {
                e.printStackTrace();
            }
            // If C() throws, this stays false, which leads into the remote load below.
            boolean isPlayingLocal= false;

            try {
                isPlayingLocal = castManager.C();
            } catch (com.google.android.libraries.cast.companionlibrary.cast.c.d e) {
                e.printStackTrace();
            } catch (com.google.android.libraries.cast.companionlibrary.cast.c.b_2 e) {
                e.printStackTrace();
            }
            // When C() returns false, the now-playing episode id saved in PlayerPreferences is
            // loaded through CastUtility at the fetched progress, with true and
            // MediaSourceType.PODCAST as the remaining arguments. Nothing is loaded when no
            // preferences are saved.
            if (!isPlayingLocal) {
                PlayerPreferences cPodcast = PlayerPreferences.load(getContext());
                if (cPodcast != null) {
                    String url = cPodcast.getNowPlayingUuid();
                    CastUtility.loadRemoteMedia(getContext(), url, progress,true, MediaSourceType.PODCAST);
                }
            }
        }
        // The cast callback is created here. In the fragment lifecycle this runs before the first
        // onResume, so onResume hands a non-null callback to the cast manager.
        initCastCallback();
        registerPlaybackCallback();
    }

    @Override
    public void onResume() {
        // The cast manager is fetched again on each resume. onPause passes the same castCallback
        // to b and then calls d, mirroring the a and c calls made here.
        castManager = CastUtility.getCastManager(getActivity());
        if (castManager != null) {
            castManager.a(castCallback);
            castManager.c();
        }
        super.onResume();
        // Paired with EventBus.getDefault().unregister(this) in onPause.
        EventBus.getDefault().registerSticky(this);
        // The shared action toolbar and the tab strip are hidden while this screen is shown, and
        // onPause shows them again.
        setToolbarVisible(false);
        getPodcastActivity().setTabsLayoutVisible(false);
        // Loading preferences and refreshing the sleep icon share one try block, so a failure in
        // either leaves epi null and skips the detail load. updateSleepIcon does nothing until
        // setupMenu has stored the sleep menu item.
        PlayerPreferences epi =null;
        try
        {
             epi =  PlayerPreferences.load(getContext());
            updateSleepIcon();

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        if (epi != null) {
            try
            {
                // Starts a NowPlayingLoadTask for the saved episode id. A null id starts nothing.
                loadEpisodeDetails(epi.getNowPlayingUuid());
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        if (castManager != null) {
            castManager.b(castCallback);
            castManager.d();
        }
        super.onPause();
        setToolbarVisible(true);
        getPodcastActivity().setTabsLayoutVisible(true);
        // Unregistering here means no EventBus handler runs into this fragment's views while it is
        // paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // castCallback is cleared only when a cast manager exists. The playback callback is
        // unregistered in every case, and a failure there is only printed.
        if (castManager != null) {
            castCallback = null;
        }
        try {
            PlayBackServiceController.getInstance(getContext()).unregister(playbackCallback);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden toolbar takes no layout space. If the
     * activity has no toolbar, the call is ignored.
     */
    protected void setToolbarVisible(boolean visible) {
        Toolbar toolbar = getActionToolbar();
        if (toolbar != null) {
            if (visible)
                toolbar.setVisibility(View.VISIBLE);
            else
                toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * The four transport buttons are looked up without null checks, so the layout must contain
     * them. The speed button and sleep countdown are optional. Each listener receives this
     * fragment and calls back into it.
     */
    protected void initControls() {
        ImageButton btnPlay = (ImageButton) findView(R.id.imageView_play);
        ImageButton btnPlayForward = (ImageButton) findView(R.id.imageView_play_forward);
        ImageButton btnPlayBackward = (ImageButton) findView(R.id.imageView_play_backword);
        ImageButton btnPlayNext = (ImageButton) findView(R.id.imageView_play_next);
        btnPlay.setOnClickListener(new ControlClickListener(this));
        btnPlayForward.setOnClickListener(new SeekForwardClickListener(this));
        btnPlayBackward.setOnClickListener(new SeekBackwardClickListener(this));
        btnPlayNext.setOnClickListener(new NextClickListener(this));
        if (sleepTimerCountText != null)
            sleepTimerCountText.setOnClickListener(new ModeClickListener(this));
        speedButton = (Button) findView(R.id.btn_playback_speed);
        if (speedButton != null) {
            // The label uses one decimal in the default locale. For example, a speed of 1.5 shows
            // "1.5x" and 2 shows "2.0x"; some locales print a comma instead of a point.
            speedButton.setText(String.format("%.1fx", AppPreferences.getVariablePlaybackSpeed()));
            speedButton.setOnClickListener(new SpeedDialogClickListener(this));
        }
        initSeekBar();
        initModeButton();
    }


    /**
     * Replays the player's state through the event handlers. Playing or paused while not buffering
     * produces PLAYING or PAUSED followed by the duration, with PLAYING winning when both flags
     * hold; anything else produces RESET. It then starts a favorite load for the saved episode and
     * rebuilds the share intent. Exceptions are printed, and the result is true in every case.
     */
    public boolean syncPlaybackState() {
        try {
            PodcastPlayer player = PodcastPlayer.getInstance();
            boolean isPlaying = player.isPlaying();
            boolean isPaused = player.hasPauseReasons();
            if ((isPlaying || isPaused) && !player.isBuffering()) {
                if (isPlaying)
                    onEventMainThread(new PlayerContext(PlayerState.PLAYING, player.getEpisode()));
                else if (isPaused)
                    onEventMainThread(new PlayerContext(PlayerState.PAUSED, player.getEpisode()));
                onEventMainThread(new Timestamp(player.getDuration()));
            } else {
                onEventMainThread(new PlayerContext(PlayerState.RESET, player.getEpisode()));
            }
            PlayerPreferences epi =  PlayerPreferences.load(getContext());
            if (epi != null) {
                loadPodcastInfo(epi.getNowPlayingUuid());
            }
            updateShareIntent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Null ids are ignored. Each call starts a new FavoriteLoadTask and cancels none of the
     * earlier ones.
     */
    protected void loadPodcastInfo(String epId) {
        if (epId != null) {
            FavoriteLoadTask loadTask = new FavoriteLoadTask(this, epId);
            loadTask.execute(new Void[0]);
        }
    }


    private void registerPlaybackCallback() {

        // The listener is bound to this fragment. A registration failure is printed, and the field
        // still holds the object for onDestroy.
        playbackCallback = new ProgressTextListener(this);
        try {
            PlayBackServiceController.getInstance(getContext()).register(playbackCallback);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the duration picker prefilled with the stored sleep timer in minutes, and
     * SleepTimerListener receives the chosen value. The "fragment_dlg" tag is the name the dialog
     * is added under in the fragment manager.
     */
    void showSleepTimerDialog(View v) {
        FragmentManager fm = getFragmentManager();
        TimeDurationPickerDialog dialogFragment = new TimeDurationPickerDialog();
        int minutes = AppPreferences.getSleepModeTimer();
        dialogFragment.setDialogTitle(getString(R.string.sleep_mode_timer));
        dialogFragment.setValue(minutes);
        dialogFragment.setUnitText(getString(R.string.min));
        dialogFragment.setTimeSetListener(new SleepTimerListener(this));
        dialogFragment.show(fm, "fragment_dlg");

    }


    /**
     * Null ids are ignored. Otherwise a NowPlayingLoadTask bound to this fragment does the loading
     * off the calling thread.
     */
    private void loadEpisodeDetails(String epId) {
        if (epId != null) {
            NowPlayingLoadTask loadTask = new NowPlayingLoadTask(this, epId);
            loadTask.execute(new Void[0]);
        }
    }

    /**
     * The task gets only the fragment, so whatever episode it toggles comes from state it reads
     * itself.
     */
    private void toggleFavorite() {
        FavoriteToggleTask loadTask = new FavoriteToggleTask(this);
        loadTask.execute(new Void[0]);
    }

    /**
     * The label of a LabeledValue is treated as an episode id and handed to loadEpisodeDetails,
     * and any failure is only printed.
     */
    public void onEventMainThread(LabeledValue var) {
        if (var != null && var.getValue() != getDisplayMode().toString()) {
            try {
                loadEpisodeDetails(var.getLabel());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the total length. A positive timestamp is formatted and, if the episode's stored
     * getSizeBytes value is zero or less, written into that field and persisted through
     * updateDuration with the episode's uuid and author. A timestamp of 0 falls back to the stored
     * value when it is zero or more. For example, 0 with a stored 3600000 shows that stored value
     * formatted, and 0 with a stored -1 shows "--".
     */
    public void onEventMainThread(Timestamp var) {
        if (var != null) {
            String time = "--";
            if (var.getTimestamp() > 0) {
                time = TimeFormatter.format(var.getTimestamp());
                if (currentPodcast != null && currentPodcast.getSizeBytes() <= 0) {
                    currentPodcast.setSizeBytes(var.getTimestamp());
                    DbManager.INSTANCE.episodeTable.updateDuration(currentPodcast.getUuid(), currentPodcast.getAuthor(), currentPodcast.getSizeBytes());
                }
            } else if (currentPodcast != null && currentPodcast.getSizeBytes() >= 0) {
                time = TimeFormatter.format(currentPodcast.getSizeBytes());
            }
            try {
                TextView length = (TextView) findView(R.id.textView_play_total_time);
                if (length != null)
                    length.setText(time);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The event carries two forms of the same position: the raw position is formatted for the
     * label, and getProgress goes to the seek bar.
     */
    public void onEventMainThread(PlaybackPositionEvent var) {
        if (var != null) {
            // The timing label shows the elapsed time, while the seek bar takes the percent.
            String time = TimeFormatter.format(var.getPosition());
            try {
                DiscreteSeekBar seekbar = (DiscreteSeekBar) findView(R.id.seekBar_timing);
                if (seekbar != null)
                    seekbar.c(var.getProgress());
                TextView timing = (TextView) findView(R.id.textView_pod_play_timing);
                if (timing != null)
                    timing.setText(time);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Central state handler. It updates the status label, spinner and play button, calls the
     * per-state hook, refreshes favorites and share data on PLAYNEXT, refreshes the sleep icon
     * when controls are enabled, and reloads episode info when the displayed episode is stale.
     */
    public void onEventMainThread(PlayerContext var) {
        if (var != null) {
            PlayerState state = var.getPlayer();
            PlayerPreferences cPodcast = var.getDateUtils();
            TextView nowPlaying = (TextView) findView(R.id.now_playing_label);
            ProgressBar progressBar = (ProgressBar) findView(R.id.progressBar_podcast_play);
            ImageButton imageButton = (ImageButton) findView(R.id.imageView_play);
            try {
                // updateViews decides both the view changes and whether the controls count as
                // enabled. If it throws, controlsEnabled keeps its previous value.
                controlsEnabled = state.updateViews(nowPlaying, progressBar, imageButton);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // COMPLETED, END_PLAYLIST and STOPPED all go to onCompleted, which is empty here.
            // States not listed, such as PAUSED or RESET, call no hook.
            try {
                if (state == PlayerState.COMPLETED) {
                    onCompleted(cPodcast);
                } else if (state == PlayerState.PLAYNEXT) {
                    onPlayNext(cPodcast);
                } else if (state == PlayerState.END_PLAYLIST) {
                    onCompleted(cPodcast);
                } else if (state == PlayerState.PLAYING) {
                    onPlaying(cPodcast);
                } else if (state == PlayerState.STOPPED) {
                    onCompleted(cPodcast);
                } else if (state == PlayerState.BUFFERING) {
                    onBuffering(cPodcast);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // On PLAYNEXT, the player's own episode drives the favorite load rather than the
            // event's, and the share intent is rebuilt so it names the new episode.
            if (state == PlayerState.PLAYNEXT) {
                try {
                    loadPodcastInfo(PodcastPlayer.getInstance().getEpisode().getNowPlayingUuid());
                    updateShareIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (controlsEnabled)
                updateSleepIcon();
            // Reload is checked in order: any BUFFERING event, no episode loaded yet, or an event
            // episode id that differs from the loaded uuid ignoring case. For example, a loaded
            // "ab" and an event "AB" count as the same. An event without an episode never triggers
            // the reload.
            boolean isReload = false;
            if (state == PlayerState.BUFFERING)
                isReload = true;
            else if (currentPodcast == null)
                isReload = true;
            else if (cPodcast != null) {
                String epId = cPodcast.getNowPlayingUuid();
                if (epId != null && !epId.equalsIgnoreCase(currentPodcast.getUuid()))
                    isReload = true;
            }
            if (isReload && cPodcast != null) {
                try {
                    loadPodcastInfo(cPodcast.getNowPlayingUuid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls getNowPlayingUuid on the argument directly, so a null episode throws here, and the
     * caller's try block prints the exception.
     */
    private void onBuffering(PlayerPreferences cPodcast) {
        loadEpisodeDetails(cPodcast.getNowPlayingUuid());
    }

    protected void onPlayNext(PlayerPreferences cPodcast) {
        loadEpisodeDetails(cPodcast.getNowPlayingUuid());
    }

    /**
     * Empty hook shared by the completed, end-of-playlist and stopped states. It is protected, so
     * subclasses can add behaviour.
     */
    protected void onCompleted(PlayerPreferences cPodcast) {
    }

    protected void onPlaying(PlayerPreferences cPodcast) {

    }

    /**
     * Seeking happens only while the player reports playing; when paused or buffering the tap is
     * ignored.
     */
    public void onForwardClick(View view) {
        try {
            PodcastPlayer player = PodcastPlayer.getInstance();
            if (player.isPlaying()) {
                player.seekForward();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onBackwardClick(View view) {
        try {
            PodcastPlayer player = PodcastPlayer.getInstance();
            if (player.isPlaying())
                player.seekBackward();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Stops when playing or buffering. Otherwise it reloads the saved episode, shows a warning
     * when MediaItemLoader rejects that episode's file URL under the network rules, and else
     * starts playback. With no saved episode, the tap does nothing.
     */
    public void onPlayToggleClick(View view) {

        try {
            PodcastPlayer player = PodcastPlayer.getInstance();
            if (player.isPlaying() || player.isBuffering()) {
                player.stopWithReason(StopReason.UNKNOW);
            } else {
                currentEpisode = PlayerPreferences.load(getContext());
                    if (currentEpisode != null){
                        if (!MediaItemLoader.checkNetworkAllowed(getContext(),currentEpisode.getNowPlayingFileUrl())) {
                            try{ showWarningMessage(getString((R.string.no_wifi_available_)));

                            }catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        else {
                            // A true controlsEnabled from the last state event starts the saved
                            // episode through play(); otherwise the player is asked to resume.
                            if (controlsEnabled)
                                player.play(currentEpisode);
                            else
                                player.resume();
                        }
                    }
             }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the player the saved episode first if it has none, so the skip has something to act
     * on.
     */
    protected void onNextClick(View v) {
        try {
            PodcastPlayer player = PodcastPlayer.getInstance();

            if (player.getEpisode() == null)
                player.setEpisode(PlayerPreferences.load(getContext()));

            // The stored skip behavior decides the path: MARK_AS_COMPLETED finishes the current
            // track with true, and any other setting calls advance with true, false, false.
            if (AppPreferences.getSkipBehavior() == ResumeMode.MARK_AS_COMPLETED) {
                player.finishTrack(true);

            } else {
                player.advance(true, false, false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The seek bar is looked up without a null check, so the layout must contain it. It is
     * configured through its a overloads with 99, false, a PlaybackSeekBarListener and a
     * SeekBarFormatter, each of the last two bound to this fragment.
     */
    protected void initSeekBar() {
        DiscreteSeekBar seekbar = (DiscreteSeekBar) findView(R.id.seekBar_timing);
        seekbar.a(99);
        seekbar.a(false);
        seekbar.a(new PlaybackSeekBarListener(this));
        seekbar.a(new SeekBarFormatter(NowPlayingFragment.this));
    }

    /**
     * Despite its name, it returns the episode's total length in milliseconds. The player's
     * duration is used when positive; otherwise the database value in seconds is scaled, so 1800 s
     * becomes 1800000.
     */
    final long getPlaybackPosition() {
        PodcastPlayer player = PodcastPlayer.getInstance();
        long tt = player.getDuration();
        if (tt <= 0) {
            String epId = null;
            if (currentPodcast != null)
                epId = currentPodcast.getUuid();
            // The loaded database episode's uuid is preferred, and the player's episode id is used
            // only when that is unavailable.
            if (epId == null && player.getEpisode() != null)
                epId = player.getEpisode().getNowPlayingUuid();
            tt = DbManager.INSTANCE.episodeTable.getDurationInSeconds(epId) * 1000;
        }
        return tt;
    }

    @Override
    public void setupViews() {

        // Records this screen as the current view type in the app preferences.
        AppPreferences.setViewType(ViewType.VIEW_POD_PLAYING, getContext());

    }

    @Override
    public ViewType getDisplayMode() {
        return ViewType.VIEW_POD_PLAYING;
    }

    /**
     * Init button on the control panel
     */
    public void initModeButton() {
        // Returns early when the fragment is detached, because PlaybackModeClickListener needs the
        // activity.
        FragmentActivity ctx = getActivity();
        if (ctx == null) return;

        ImageButton modeButton = (ImageButton) findView(R.id.now_playing_mode);

        if (modeButton != null)
            modeButton.setOnClickListener(new PlaybackModeClickListener(this, ctx));
    }

    /**
     * Set the playback mode
     *
     * @param mode
     */
    void setPlayMode(PlayMode mode) {
        // Write to preferences
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // commit writes synchronously under "playMode" before the in-memory AppPreferences copy is
        // updated, so both hold the same mode once this returns.
        editor.putInt("playMode", mode.getValue());
        editor.commit();

        // Update preferences instance
        AppPreferences.setPlayMode(mode);

        // Change image on button
        ImageButton modeButton = (ImageButton) findView(R.id.now_playing_mode);
        // Only PLAYLIST gets the playlist icon, and every other mode shows the single-play icon.
        // The button is looked up without a null check.
        if (mode == PlayMode.PLAYLIST)
            modeButton.setImageResource(R.drawable.playlist_play);
        else
            modeButton.setImageResource(R.drawable.single_play);
    }


    private void showExportDialog() {
        File exportBaseFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Starts from the last export path stored in preferences, falling back to the public
        // Podcasts directory on external storage.
        String lastPath = preferences.getString("lastExportPath", exportBaseFile.getAbsolutePath());

        // NowPlayingExportPathListener receives the same preferences object, through which the
        // chosen path can be saved back under "lastExportPath".
        FileBrowserDialog filebrowser = new FileBrowserDialog(getActivity(), lastPath, new NowPlayingExportPathListener(this, preferences));
        filebrowser.setShowSaveDirectory(false);
        // The setLayout(-1, -1) that follows sets MATCH_PARENT for width and height. It comes
        // after show() so that the dialog window already exists.
        filebrowser.show();

        // Change window size of file browser
        filebrowser.getWindow().setLayout(-1, -1);
    }



    void exportFile(File destPath) {

        // The export runs in an ExportNowPlayingTask bound to this fragment, with the chosen
        // destination.
        ExportNowPlayingTask exportTask = new ExportNowPlayingTask(this, destPath);
        exportTask.execute(new Void[0]);

    }


    /**
     * Show volume dialog
     */
    private void showVolumeDialog() {
        // A local AudioManager is used here rather than the field. Both come from the same system
        // service.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        int streamType = AudioManager.STREAM_MUSIC;

        // The bar uses the music stream's own step range, so its progress values are volume steps
        // of that stream.
        int maxLevel = audioManager.getStreamMaxVolume(streamType);
        int currentLevel = audioManager.getStreamVolume(streamType);

        // Show volume dialog
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.seekbar_low_high, null);
        builder.setView(view);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar_level);
        seekBar.setProgress(currentLevel);
        seekBar.setMax(maxLevel);
        seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(NowPlayingFragment.this, audioManager));

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The flag read through getLocationPromptShown serves as the sleep timer's on/off state: white
     * icon when set, gray when clear. Until setupMenu stores the item, this does nothing.
     */
    private void updateSleepIcon() {
        if (sleepTimerItem != null) {
            if (AppPreferences.getLocationPromptShown())
                sleepTimerItem.setIcon(R.drawable.sleep_white_36);
            else
                sleepTimerItem.setIcon(R.drawable.sleep_gray_36);
        }
    }

    /**
     * Flips that flag and starts or cancels the service's sleep timer to match, then redraws the
     * icon.
     */
    public void toggleSleepTimer() {
        if (AppPreferences.getLocationPromptShown()) {
            AppPreferences.setLocationPromptShown(false);
            PlayBackServiceController.getInstance( getContext()).cancelSleepTimer();
        } else {
            AppPreferences.setLocationPromptShown(true);
            PlayBackServiceController.getInstance( getContext()).startSleepTimer();
        }
        updateSleepIcon();
    }

    /**
     * Show font size changer dialog
     */
    private void showFontSizeDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.empty);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.seekbar_font_size, null);
        builder.setView(view);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar_level);
        // The bar starts at the stored font size step, and ArtworkSeekListener gets this fragment
        // to apply changes.
        seekBar.setProgress(AppPreferences.getFontSizeChange());
        seekBar.setOnSeekBarChangeListener(new ArtworkSeekListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each scale step adds 10 percent to a text view's base size. For example, scale 3 gives 1.3
     * times the base. Any of the four text views the layout lacks is skipped, and exceptions are
     * only printed.
     */
    static void applyTextScaleToItem(View view, int scale) {
        try {
            TextView titleView = (TextView) view.findViewById(R.id.text_podcast_item_title);
            if (titleView != null) {
                scaleText(titleView, scale);
            }
            TextView authorView = (TextView) view.findViewById(R.id.text_podcast_date);
            if (authorView != null) {
                scaleText(authorView, scale);
            }
            TextView detailView = (TextView) view.findViewById(R.id.text_podcast_name);
            if (detailView != null) {
                scaleText(detailView, scale);
            }
            TextView summaryView = (TextView) view.findViewById(R.id.podcast_item_description);
            if (summaryView != null)
                scaleText(summaryView, scale);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first call caches the view's current size, in pixels, as a Float tag keyed by the view's
     * own id. A missing or below-1 tag means nothing is cached yet. Later calls scale from that
     * cached base, so sizes don't compound. For example, a 40px base at scale 3 gives 52px, and
     * then scale 1 gives 44px rather than 57.2px.
     */
    private static void scaleText(TextView textView, float scale) {
        if (textView != null) {
            Object tag = textView.getTag(textView.getId());
            float baseSize = -1f;
            if (tag != null && tag instanceof Float) {
                try {
                    baseSize = (float) tag;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (baseSize < 1.0f) {
                baseSize = textView.getTextSize();
                textView.setTag(textView.getId(), baseSize);
            }
            // getTextSize returns pixels, so the new size is set in pixel units to match.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * (1.0f + (0.1f * scale)));
        }
    }



    /**
     * Stores the menu items that other methods update, then refreshes the share intent and sleep
     * icon now that the items exist. The cast route item is passed to the cast manager's a, and
     * failures there are only printed.
     */
    @Override
    protected void setupMenu(Menu menu) {

        favoriteItem = menu.findItem(R.id.action_favorite);

        shareItem = menu.findItem(R.id.action_share);
        updateShareIntent();
        sleepTimerItem = menu.findItem(R.id.action_sleep_timer);
        updateSleepIcon();
        try{
            if (castManager != null)
                castManager.a(menu, R.id.media_route_menu_item);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
     }

    @Override
    protected boolean onMenuItemSelected(MenuItem item) {

        ShareActionProvider shareActionProvider;
        // handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit_mode_download_copy_to:
                showExportDialog();
                return true;
            case R.id.action_favorite:
                toggleFavorite();
                return true;
            case R.id.action_sleep_timer:
                toggleSleepTimer();
                return true;
            // Car mode opens as a separate activity, and this screen stays on the back stack.
            case R.id.action_car_mode: {
                Intent carModeActivity = new Intent(getContext(),
                        CarModeActivity.class);
                startActivity(carModeActivity);
            }
                return true;
            case R.id.action_volume:
                showVolumeDialog();
                return true;
            case R.id.action_share_url:
                // Each share variant swaps the intent on its own provider only when the item has a
                // ShareActionProvider. The item is consumed either way.
                shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
                if (shareActionProvider != null) {
                    shareActionProvider.setShareIntent(createUrlShareIntent());
                }
                return true;
            case R.id.action_share_short:
                shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
                if (shareActionProvider != null) {
                    shareActionProvider.setShareIntent(createShortShareIntent());
                }
                return true;

            case R.id.action_share_full:
                shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
                if (shareActionProvider != null) {
                    shareActionProvider.setShareIntent(createFullShareIntent());
                }
                return true;


            case R.id.action_font_size:
                showFontSizeDialog();
                return true;
            default:
                // Unhandled items go to the base class's onOptionsItemSelected.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The main share item always carries the full message. Any exception, including when the share
     * item is not yet set, is printed and ignored.
     */
    final void updateShareIntent() {
        try {
            ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            if (shareActionProvider != null) {
                shareActionProvider.setShareIntent(createFullShareIntent());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Subject is the saved episode's title, and the text is built from title, stream URL and app
     * name. With nothing saved, the intent has no extras.
     */
    private Intent createUrlShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PlayerPreferences episode = PlayerPreferences.load(getContext());
        String extraContent = null;
        String extraSubject = null;
        if (episode != null) {
            extraSubject = episode.getNowPlayingTitle();
            extraContent = ShareHelper.buildMessage(episode.getNowPlayingTitle(), episode.getStreamUrl(),getString(R.string.app_name));

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, extraContent);
        }
        return shareIntent;
    }

    /**
     * Uses the database row for the title, file name and description, with a length-limited
     * message. A missing saved episode or database row leaves the intent without extras.
     */
    private Intent createShortShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PlayerPreferences episode = PlayerPreferences.load(getContext());
        String extraContent = null;
        String extraSubject = null;
        if (episode != null) {
            FeedEpisode  cpd = null;
            try
            {
                cpd = DbManager.INSTANCE.episodeTable.getEpisode(episode.getNowPlayingUuid());

            }
            catch(Exception ex) {
                ex.printStackTrace();;
            }
            if (cpd != null) {
                extraContent = ShareHelper.buildMessageWithLimit(cpd.getTitle(),cpd.getFileName(), cpd.getDisplayDescription(true),getString(R.string.app_name));
                extraSubject = episode.getNowPlayingTitle();
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, extraContent);
            }
        }
        return shareIntent;
    }


    /**
     * Besides building the intent, it overwrites the static currentEpisode and currentPodcast, so
     * every share refresh also changes what the Timestamp handler and the static view helpers
     * read.
     */
    private Intent createFullShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        currentEpisode =  PlayerPreferences.load(getContext());
        if (currentEpisode != null) {
            currentPodcast = DbManager.INSTANCE.episodeTable.getEpisode(currentEpisode.getNowPlayingUuid());
            if (currentPodcast != null) {
                // The category is looked up by the episode's getName value. Without a category,
                // its title and image are passed as null.
                Podcast category = DbManager.INSTANCE.categoryTable.findByPoduuid(currentPodcast.getName());
                String extraCategov = category != null ? category.getTitle() : null;
                String extraCategoryDescriptionImage = category != null ? category.getImageUrl() : null;

                String extraContent = ShareHelper.buildFullMessage(currentPodcast.getTitle(),currentPodcast.getFileName(), currentPodcast.getDisplayDescription(true), extraCategov, extraCategoryDescriptionImage,getString(R.string.app_name), ShareHelper.getVersionName(getContext()), getString(R.string.app_market_url));

                // EXTRA_EMAIL gets an empty string, so no recipient is filled in.
                shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentPodcast.getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, extraContent);
            }
        }
        return shareIntent;
    }


    /**
     * Does nothing until currentFeed is set. The same URL list feeds both the sharp logo and the
     * blurred static background, at size 600 with the large default image.
     */
    public static void loadArtwork(Context ctx, View rootView) {
        if (currentFeed != null) {
            ImageView logo = (ImageView) rootView.findViewById(
                    R.id.imageView_podcast_logo);

            // URL order is episode image first, feed image second. The first entry stays null when
            // no episode is loaded.
            String url[] = new String[2];
            if (currentPodcast != null) {
                url[0] = currentPodcast.getImage();
            }
            url[1] = currentFeed.getImagePath();

            ImageUtils.display(ctx, logo, 600, null, (R.drawable.default_image_large), url);
            ImageUtils.displayBlurred(ctx, logoBackground, 600, null, (R.drawable.default_image_large), url);
        }
    }

    /**
     * Fills whichever of the four text views exist in the given view from the static episode and
     * feed. Nothing happens while no episode is loaded, and the feed title is set only when a feed
     * is known.
     */
    static void bindEpisodeInfo(View v) {
        if (currentPodcast != null) {
            try {
                TextView epTitle = (TextView) v
                        .findViewById(R.id.text_podcast_item_title);
                if (epTitle != null) {
                    epTitle.setText(currentPodcast.getTitle());
                }
                TextView epDate = (TextView) v
                        .findViewById(R.id.text_podcast_date);
                if (epDate != null) {
                    epDate.setText(currentPodcast.getDisplayDate());
                }
                TextView feedDetails = (TextView) v
                        .findViewById(R.id.text_podcast_name);
                if (feedDetails != null && currentFeed != null) {
                    feedDetails.setText(currentFeed.getTitle());
                }
                // A null description becomes an empty string, so the summary view is cleared
                // rather than left with old text.
                String summary = currentPodcast.getDisplayDescription(false);
                if (summary == null) summary = "";
                HtmlTextView epSummary = (HtmlTextView) v
                        .findViewById(R.id.podcast_item_description);
                if (epSummary != null) {
                    epSummary.setHtmlFromString(summary, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * ARTWORK marks the first indicator as current, and any other page marks the second. Nothing
     * happens until onCreateView has captured both indicators.
     */
    static void setPageIndicator(PlayerPage page) {
        if (artworkIndicator != null && infoIndicator != null) {
            if (page == PlayerPage.ARTWORK) {
                artworkIndicator
                        .setImageResource(R.drawable.ic_pageindicator_current);
                infoIndicator
                        .setImageResource(R.drawable.ic_pageindicator_default);
            } else {
                artworkIndicator
                        .setImageResource(R.drawable.ic_pageindicator_default);
                infoIndicator
                        .setImageResource(R.drawable.ic_pageindicator_current);
            }
        }
    }

    /**
     * setup Cast Callbacks
     */
    private void initCastCallback() {
        // The callback holds this fragment. onResume and onPause add and remove it on the cast
        // manager.
        castCallback = new CastCallbacks(this);
    }

    /**
     * Sets the source the playback service plays from.
     *
     * @param source
     *            either SourceType.REMOTE or SourceType.LOCAL
     */
    void playSource(SourceType source) {
        // Only sets the playback service's static source type. The LOCAL branch does nothing.
        PlayBackService.setSourceType(source);
        if (source == SourceType.LOCAL) {

        }
    }
}
