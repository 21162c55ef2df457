/*
 * Base screen for the podcast and radio player. It builds the main layout, with or without an ad
 * banner depending on the license, and sets up either a side drawer or the legacy menu. It swaps
 * content fragments in view_area by ViewType through showView, and routes intents, drawer clicks
 * and back presses into that method. Badge counts are cached in SettingsValues and refreshed when
 * the database touch time changes. Lifecycle callbacks pause, resume and destroy the ad, stop
 * playback on a real destroy, and register this activity for QueueItem events. Subclasses supply
 * the settings handler.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydevex.app.MigrateActivity;
import com.sydevex.app.R;
import com.sydevex.app.StartupPage;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import msa.apps.podcastplayer.alarm.RadioAlarmHelper;
import msa.apps.podcastplayer.app.values.SettingsValues;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.event.QueueItem;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.RefreshTrigger;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AdRequestFactory;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.CenteredToast;
import msa.apps.podcastplayer.settings.ChangeLog;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.RatePrompt;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ViewType;

import msa.apps.podcastplayer.ui.SingleTabWidget;
import msa.apps.podcastplayer.util.OrientationUtils;

/**
 * All drawer menu entries route their clicks to this activity's onClick, which is why it
 * implements View.OnClickListener.
 */
public abstract class AbstractPodcastPlayerActivity extends AbstractInAppBillingActivityV3 implements View.OnClickListener {
	/**
	 * Set by the first back press on the exit path. Any other back handling clears it. A second
	 * press while it is true finishes the activity.
	 */
	private boolean exitPending = false;
	/**
	 * Looked up in saveLicenseState and paused, resumed and destroyed with the lifecycle. It stays
	 * null when the inflated layout has no adView, so every use checks for null.
	 */
	private AdView adView;
	static int sLaunchCount = 0;
	/**
	 * Stays null in the legacy layout or when the layout has no action toolbar, so every caller
	 * checks for null first.
	 */
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Both fragments come from the layout in loadLicenseState rather than being created here.
	 */
	private RefreshingProgressFragment refreshingProgressFragment;
	private MiniPlayerFragment miniPlayerFragment;
	/**
	 * Set only by onRetainCustomNonConfigurationInstance and read in onDestroy to tell a
	 * recreation from a real exit.
	 */
	private boolean restarting = false;
	boolean updated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys then change the media stream, not the ringer, while this screen is
		// in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		restarting = false;
		Bundle bundle = getIntent().getExtras();
		AppPreferences.setPendingDownloads(android.os.Build.VERSION.SDK_INT);
		int preferenceResId = R.xml.prefs;
		// Loads preference defaults from the prefs XML before any AppPreferences value is read
		// below.
		applyTheme(preferenceResId);

		Context context = getApplicationContext();
		// The database must be initialised before loadCounts, which queries episode counts through
		// it.
		DbManager.INSTANCE.init(context);
		SubscriptionManager.Instance.autoSubscribeNewFeeds(context);

		// Order matters: loadLicenseState calls setContentView. bindMenuListeners and
		// saveLicenseState look up views by id, so they only work after it.
		loadCounts();
		loadLicenseState();
		bindMenuListeners();
		saveLicenseState();

		StoragePermissions.requestStoragePermission(this);

		initPlayerService();
		// A launch with no extras is never a first run unless the change log below says the
		// version changed.
		boolean firstrun = bundle == null ? false : bundle.getBoolean("firstRun");
		// When the version changed, the change log is shown, the drawer opened and the launch
		// treated as a first run. A failure here is only logged.
		try {
			ChangeLog cl = new ChangeLog(this, R.raw.changelog);
			if (cl.isVersionChanged()) {
				cl.showChangeLog();
				openDrawer();
				firstrun = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The static flag keeps the category merge to once per process, even if several first-run
		// launches happen.
		if (firstrun && !StartupPage.databaseReady) {
			DbManager.INSTANCE.mergeCategories(getApplicationContext());
			StartupPage.databaseReady = true;
		}
		showRateDialog();
		PodcastPlayer.getInstance().setContext(getApplicationContext());

		// restoreLastView returns true only when the screen was recreated with a non-pod view.
		// Otherwise the saved view is used if it is one of the four top-level types, else the pod
		// source view. For example, a saved VIEW_PLAY_LIST opens the playlist, but a saved
		// VIEW_RADIO falls back to VIEW_SOURCE_POD. The intent is handled only on this path, so a
		// recreated screen does not repeat the launch action.
		if (!restoreLastView()) {
			ViewType vt = AppPreferences.loadViewType(getApplicationContext());
			if (vt == ViewType.VIEW_DOWNLOADS || vt == ViewType.VIEW_PLAY_LIST ||
					vt == ViewType.VIEW_SOURCE_POD || vt == ViewType.VIEW_SOURCE_RADIO) {
				showView(vt, false);
			} else {
				showView(ViewType.VIEW_SOURCE_POD, false);
			}
			handleIntent(getIntent());
		}
		// Cleared again in onDestroy.
		AppPreferences.setMainActivityAlive(true);
		// Despite its name, this only fills the tab widget and attaches its listener.
		startBackgroundTask();
		startBackgroundTaskForDownloads();
		
		// EventBus for Queue item
		EventBus.getDefault().register((Object)(this));
		
		// While this preference is false, every creation puts MigrateActivity on top of this
		// screen.
		if(AppPreferences.getKeepUsingApp() == false) {
			Intent intent = new Intent(getApplication(), MigrateActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Maps the app's custom action strings to views. A null or unknown action does nothing, and
	 * exceptions are logged instead of thrown.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			try {
				if (action.equals("msa.playback.action.now_playing")) {
					// ignoreViewState is true so the player view opens even when a player view is
					// already the saved view type.
					openNowPlaying(null, true);
				} else if (action.equals("msa.app.action.view_playlist")) {
					showView(ViewType.VIEW_PLAY_LIST, false);
				} else if (action.equals("msa.app.action.view_download")) {
					showView(ViewType.VIEW_DOWNLOADS, false);
				} else if (action.equals("msa.app.action.start_radio_alarm")) {
					// Reached from a radio alarm intent; plays the stored station.
					playRadioFromPreferences();
				} else if (action.equals("msa.app.action.view_subscriptions")) {
					showView(ViewType.VIEW_SOURCE_POD, false);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Licensed users get the banner hidden. Everyone else gets a fresh ad request loaded into it.
	 */
	public void saveLicenseState() {
		try {
			adView = (AdView) findViewById(R.id.adView);

			if (adView != null) {
				if (isLicensed()) {
					adView.setVisibility(View.GONE);
				} else if (adView != null) {
					AdRequest request = AdRequestFactory.buildAdRequest();
					adView.loadAd(request);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void loadLicenseState() {
		// The license decides which content layout is inflated, so licensed users get a layout
		// picked from R.layout.main_content_no_ad.
		int layoutId = isLicensed() ? R.layout.main_content_no_ad : R.layout.main_content;
		setContentView(R.layout.main);
		FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);
		View main_view = getLayoutInflater().inflate(layoutId, null);
		fl.addView(main_view);
		// Stays null when the layout has no ptr_progress view. setProgressVisible then does
		// nothing.
		progressBar = (SmoothProgressBar) main_view.findViewById(R.id.ptr_progress);
		// The legacy-list mode is not a setting. It is inferred from whether the inflated layout
		// contains the dual-column divider, and it is stored before isDebugSigned and
		// setupDrawerToggle read it.
		boolean useLegacyList = main_view.findViewById(R.id.view_dual_column_divider) == null ? false : true;
		AppPreferences.setReadLegacyDownloadList(useLegacyList);
		isDebugSigned();

		Toolbar actionToolbar = (Toolbar) main_view.findViewById(R.id.action_toolbar);

		if (actionToolbar != null) {
			setupDrawerToggle(actionToolbar);
		}
		// Tabs are hidden in the legacy layout or when tab navigation is turned off.
		if (useLegacyList || !AppPreferences.getTabNavigation()) {
			SingleTabWidget tabs = (SingleTabWidget) findViewById(R.id.tabs);
			if (tabs != null) {
				tabs.setVisibility(View.GONE);
			}
		}
		miniPlayerFragment = (MiniPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_mini_player);
		refreshingProgressFragment = (RefreshingProgressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_refreshingProgress);
	}

	/**
	 * Despite its name, this sets up the navigation menu. The legacy layout already contains the
	 * menu scroll view; otherwise the menu is inflated into left_drawer and the drawer gets a left
	 * shadow.
	 */
	public void isDebugSigned() {
		View v = null;
		if (AppPreferences.getReadLegacyDownloadList()) {
			v = findViewById(R.id.navi_menu_scrollView);
		} else {
			FrameLayout fl = (FrameLayout) findViewById(R.id.left_drawer);
			v = getLayoutInflater().inflate(R.layout.menu_scrollview, null);
			fl.addView(v);
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
		}
		// Only the Light and Dark themes tint the menu. Any other theme keeps the layout's own
		// background.
		if (v != null) {
			Theme uiTheme = AppPreferences.getUiTheme();
			if (uiTheme == Theme.Light) {
				v.setBackgroundColor(getResources().getColor(R.color.platinum));
			} else if (uiTheme == Theme.Dark) {
				v.setBackgroundColor(getResources().getColor(R.color.gray27));
			}
		}
	}

	private void setupDrawerToggle(Toolbar actionToolbar) {
		// The legacy layout has no drawer, so no toggle is created and drawerToggle stays null.
		if (!AppPreferences.getReadLegacyDownloadList()) {
			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerToggle = new PodcastDrawerToggle(this, this, drawer, actionToolbar,
					R.string.app_name, R.string.app_name);
			drawer.setDrawerListener(drawerToggle);
		}
	}

	/**
	 * Fragments report whether the screen background comes from the album art. No screen in this
	 * tree draws one, so the theme's background stays.
	 */
	public void setBackgroundFrom(boolean albumArt) {
	}

	/**
	 * A request to show the tabs is ignored in the legacy layout or with tab navigation off. For
	 * example, legacy=false with tab navigation on gives hide=false and VISIBLE; legacy=true gives
	 * hide=true and leaves the view as it was. A request to hide always applies.
	 */
	public void setTabsLayoutVisible(boolean visible) {
		View v = findViewById(R.id.tabs_layout);
		if (v != null) {
			if (visible) {
				boolean hide = !AppPreferences.getReadLegacyDownloadList() &&
						AppPreferences.getTabNavigation() ? false : true;
				if (!hide)
					v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarding lets the toggle's drawer indicator adjust to the new configuration.
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	/*
	 * Called when a menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the drawer indicator; any other item goes to the superclass.
		if (drawerToggle != null) {
			if (drawerToggle.onOptionsItemSelected(item))
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops the shared player with StopReason.UNKNOW. A failure is logged so it cannot break
	 * onDestroy.
	 */
	private void resetAudioState(boolean stop) {
		try {
			PodcastPlayer.getInstance().stopWithReason(StopReason.UNKNOW);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// This undoes the setMainActivityAlive(true) made at the end of onCreate.
		AppPreferences.setMainActivityAlive(false);
		boolean playing = AppPreferences.getBackgroundPlay();
		// Playback stops on destroy only when background play is off and the activity is not being
		// recreated through onRetainCustomNonConfigurationInstance(). A rotation therefore never interrupts audio.
		if (playing == false && restarting == false) {
			resetAudioState(true);
		}
		// Matches the register call in onCreate so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister((Object)(this));
		try {
			if (adView != null)
				adView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cache cleanup runs on its own thread so destroy does not wait for it.
		Thread cleanupThread = new Thread(new CacheCleanupRunnable(this));
		cleanupThread.start();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			// First priority: an open drawer is closed and nothing else happens.
			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (drawer != null && drawer.isDrawerOpen((FrameLayout) findViewById(R.id.left_drawer))) {
				exitPending = false;
				closeDrawer();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean handled = false;
		try {
			// Second priority: the current fragment may consume back by collapsing its expanded
			// action toolbar.
			BasePodcastFragment currentFragment = this.getCurrentViewFragment();
			if (currentFragment != null)
				handled = currentFragment.collapseActionToolbar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (handled) {
			exitPending = false;
			return;
		}

		int count = 0;
		try {
			// Each showView transaction adds one back-stack entry, so this count reflects how many
			// views were opened.
			count = getSupportFragmentManager().getBackStackEntryCount();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On the pod source view, or when the count is 1 or less, back is treated as leaving the
		// app. If the count read failed it stays 0 and also takes this path. With a category or radio
		// search open, back behaves normally. Otherwise two presses are needed: the
		// first shows the toast and sets exitPending, and the second calls finish.
		if (AppPreferences.getViewType() == ViewType.VIEW_SOURCE_POD || count <= 1) {
			if (AppPreferences.getCategorySearchOpen() || AppPreferences.getRadioSearchOpen()) {
				exitPending = false;
				super.onBackPressed();
			} else if (exitPending) {
				finish();
			} else {
				Toast exitToast = CenteredToast.makeCentered(this, "Press again to exit.", Toast.LENGTH_SHORT);
				exitToast.show();
				exitPending = true;
			}
		} else {
			exitPending = false;
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		try {
			if (adView != null)
				adView.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With rotation locked, a device that isLandscape reports as landscape is held in
		// landscape and every other device in portrait.
		if (AppPreferences.getLockScreenRotation()) {
			boolean isTablet = OrientationUtils.isLandscape(getApplicationContext());
			if (isTablet)
				OrientationUtils.setLandscape(this);
			else
				OrientationUtils.setPortrait(this);
		} else {
			OrientationUtils.unlockOrientation(this);
		}
		// The alarm time is read before and after reloading preferences. A difference, for example
		// after editing the alarm in settings, reschedules the alarm.
		long alarmTime = AppPreferences.getRadioAlarmTime();
		AppPreferences.loadPreferences(getApplicationContext());
		long newAlarmTime = AppPreferences.getRadioAlarmTime();
		if (alarmTime != newAlarmTime)
			RadioAlarmHelper.Instance.rescheduleAlarm(this);
		// Back from settings after a theme or tab-navigation change: the screen is rebuilt with them.
		if (msa.apps.podcastplayer.app.preferences.APPSettings.settingsChanged) {
			msa.apps.podcastplayer.app.preferences.APPSettings.settingsChanged = false;
			recreate();
		}
		try {
			// Resumed after super.onResume, mirroring the pause done before super.onPause.
			if (adView != null)
				adView.resume();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Marks this instance as being recreated so onDestroy leaves playback running. The non-null
	 * string is what restoreLastView checks for: it only restores when getLastCustomNonConfigurationInstance() gives back a non-null
	 * String.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		restarting = true;
		return "change";
	}

	/**
	 * Returns true only when there is a retained instance and the saved view is not the pod source
	 * view. On false, onCreate chooses the view itself and handles the intent.
	 */
	protected boolean restoreLastView() {
		boolean restored = false;
		String v = (String) getLastCustomNonConfigurationInstance();
		if (v != null) {
			ViewType vt = AppPreferences.getViewType();
			// Tabs are synced even for the pod source view, which is then left for onCreate to
			// show.
			updateTabSelection(vt);
			if (vt != ViewType.VIEW_SOURCE_POD) {
				restored = true;
				PodcastPlayer player = PodcastPlayer.getInstance();
				// Passed to showView as loadFromDatabase, so it is true only while audio is
				// actually playing. For example, recreating on the downloads view while playing
				// calls showView(VIEW_DOWNLOADS, true).
				boolean sourceChangeAllowed = (player != null && player.isActuallyPlaying()) ? true : false;

				try {
					showView(vt, sourceChangeAllowed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Labels are refreshed after recreation because the new views start without counts.
			refreshCounts();
		}

		return restored;
	}

	/**
	 * Despite its name, this only loads preference defaults from the given XML resource.
	 */
	protected void applyTheme(int preferenceResId) {
		Context context = getApplicationContext();
		AppPreferences.loadPreferenceDefaults(preferenceResId, context);
	}

	private void startBackgroundTask() {
		SingleTabWidget t = (SingleTabWidget) findViewById(R.id.tabs);
		if (t != null) {
			// Five tabs are added in a fixed order: 0 pod, 1 radio, 2 downloads, 3 playlist, 4
			// playing. updateTabSelection relies on these indices.
			t.setTabIndicatorLayout(R.layout.single_tab_indicator_orange);
			t.addTab(R.drawable.pod, null);
			t.addTab(R.drawable.radio_tower_36, null);
			t.addTab(R.drawable.download, null);
			t.addTab(R.drawable.playlist, null);
			t.addTab(R.drawable.listen_holo_32, null);

			t.setOnTabSelectedListener(new NavigationItemListener(this));
		}
	}

	public void updateTabSelection(ViewType viewType) {
		// miniPlayerFragment must already be set by loadLicenseState before this is called.
		miniPlayerFragment.setViewType(viewType);
		// These view types have no tab, so the current tab selection is left as it is.
		if (viewType == ViewType.View_MINI_PLAYER ||
				viewType == ViewType.VIEW_REFRESH_PROGRESS ||
				viewType == ViewType.VIEW_PODCAST ||
				viewType == ViewType.View_FAVORITE_EPISODE ||
				viewType == ViewType.View_UNPLAYED_EPISODE ||
				viewType == ViewType.View_HISTORY ||
				viewType == ViewType.VIEW_DISCOVER)
			return;

		SingleTabWidget t = (SingleTabWidget) findViewById(R.id.tabs);
		if (t != null) {
			if (viewType == ViewType.VIEW_SOURCE_POD) {
				t.setCurrentTab(0);
			} else if (viewType == ViewType.VIEW_SOURCE_RADIO) {
				t.setCurrentTab(1);
			} else if (viewType == ViewType.VIEW_DOWNLOADS) {
				t.setCurrentTab(2);
			} else if (viewType == ViewType.VIEW_PLAY_LIST) {
				t.setCurrentTab(3);
			} else if (viewType == ViewType.VIEW_POD_PLAYING ||
					viewType == ViewType.VIEW_RADIO) {
				t.setCurrentTab(4);
			}
		}
	}

	/**
	 * Re-selects the tab for whatever fragment is really shown. openNowPlaying uses it when it
	 * cannot switch views.
	 */
	private void syncViewFromFragment() {
		try {
			BasePodcastFragment fragment = (BasePodcastFragment) getSupportFragmentManager().findFragmentById(R.id.view_area);
			if (fragment != null) {
				updateTabSelection(fragment.getDisplayMode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the fragment in view_area, or null when there is none or the lookup fails.
	 */
	private BasePodcastFragment getCurrentViewFragment() {
		BasePodcastFragment fragment = null;
		try {
			fragment = (BasePodcastFragment) getSupportFragmentManager().findFragmentById(R.id.view_area);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}

	protected void showView(ViewType viewType, boolean loadFromDatabase) {
		updateTabSelection(viewType);
		// The ViewType name is the fragment tag, so an existing fragment of that type is reused
		// rather than recreated.
		String tag = viewType.toString();
		BasePodcastFragment fragment = (BasePodcastFragment) getSupportFragmentManager().findFragmentByTag(tag);
		ViewType prevFragmentViewType = null;

		try {
			BasePodcastFragment prev_fragment = getCurrentViewFragment();
			if (prev_fragment != null) {
				prevFragmentViewType = prev_fragment.getDisplayMode();
				// Only on an actual change of type, the previous fragment collapses its expanded
				// action view. Leaving the podcast episode view also drops its saved list position.
				if (prevFragmentViewType != viewType) {
					prev_fragment.collapseActionToolbar();
					if (prevFragmentViewType == ViewType.VIEW_PODCAST) {
						prev_fragment.onDetailsReady();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The radio view, new or reused, plays its station only when not loading from the database.
		if (viewType == ViewType.VIEW_RADIO)
			AppPreferences.setShowSearchHint(!loadFromDatabase);
		if (fragment == null) {
			// The episode list reads the load mode from preferences: database only when
			// loadFromDatabase is true, otherwise LOAD_ALL.
			if (viewType == ViewType.VIEW_PODCAST) {
				fragment = new EpisodeListFragment();
				if (loadFromDatabase)
					AppPreferences.setLoadMode(LoadMode.LOAD_DATABASE);
				else
					AppPreferences.setLoadMode(LoadMode.LOAD_ALL);
			} else if (viewType == ViewType.VIEW_RADIO) {
				fragment = new RadioPlayerFragment();
			} else if (viewType == ViewType.VIEW_DOWNLOADS) {
				fragment = new DownloadListFragment();
			} else if (viewType == ViewType.VIEW_POD_PLAYING) {
				fragment = new NowPlayingFragment();
			} else if (viewType == ViewType.VIEW_PLAY_LIST) {
				fragment = new PlaylistFragment();
			} else if (viewType == ViewType.View_FAVORITE_EPISODE) {
				fragment = new FavoriteEpisodeFragment();
			} else if (viewType == ViewType.View_UNPLAYED_EPISODE) {
				fragment = new UnplayedEpisodeFragment();
			} else if (viewType == ViewType.VIEW_DISCOVER) {
				fragment = new DiscoverFragment();
			} else if (viewType == ViewType.VIEW_SOURCE_POD) {
				fragment = new PodcastCategoryFragment();
			} else if (viewType == ViewType.VIEW_SOURCE_RADIO) {
				fragment = new RadioCategoryFragment();
			}
		}
		// View types with no case above, such as View_HISTORY with no existing fragment, leave
		// fragment null and nothing is shown.
		if (fragment != null) {
			try {
				// Showing the type already on screen only calls onDisplayModeChanged(true) and
				// adds no back-stack entry. For example, from downloads, showView(VIEW_PLAY_LIST)
				// replaces the fragment, while showView(VIEW_DOWNLOADS) does not.
				if (prevFragmentViewType == null || prevFragmentViewType != viewType) {
					fragment.prepareToShow();
					ft.replace(R.id.view_area, fragment, tag);
					ft.addToBackStack(tag);
					ft.commit();
				} else
					fragment.onDisplayModeChanged(true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Drawer opening for a view click; errors are only logged.
	 */
	public void openSlidingMenu(View v) {
		try {
			openDrawer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Despite its name, this only gives the download manager the application context.
	 */
	private void initPlayerService() {
		Context context = getApplicationContext();
		DownloadManager.INSTANCE.setContext(context);
	}

	public void playRadioFromPreferences() {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Nothing happens when no station is stored.
			Podcast podcast = RadioAlarmHelper.Instance.loadStation(sharedPreferences, true);
			if (podcast != null) {
				// An alarm with no repeat days fires once: its station is cleared now that it rang.
				boolean needsAlarm = !RadioAlarmHelper.Instance.hasAlarmIds(this);
				if (needsAlarm) {
					RadioAlarmHelper.Instance.saveStation(null, sharedPreferences);
				}
				// The station is stored as the current source first. showView is then called with
				// loadFromDatabase false, so the radio view plays it.
				AppPreferences.setPodcastType(podcast);
				showView(ViewType.VIEW_RADIO, false);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void onNowPlayingClick(View v) {
		openNowPlaying(v, false);
	}

	/**
	 * With nothing playing, an error snackbar is shown and the tab selection is put back to the
	 * current fragment. Otherwise the player view opens unless a player view is already the saved
	 * type and ignoreViewState is false.
	 */
	public void openNowPlaying(View v, boolean ignoreViewState) {
		try {
			PlayerPreferences prefs = PlayerPreferences.load(getApplicationContext());
			Object nowPlayingUuid = prefs.getNowPlayingUuid();

			if (nowPlayingUuid == null) {
				try {
					String message = getString(R.string.there_is_no_show_playing_now);
					SnackbarHelper.show(findViewById(android.R.id.content), message, -1, MessageType.Error);
				} catch (Exception e) {
					e.printStackTrace();
				}
				syncViewFromFragment();
			} else {
				ViewType viewType = AppPreferences.getViewType();
				if (ignoreViewState || (viewType != ViewType.VIEW_RADIO && viewType != ViewType.VIEW_POD_PLAYING)) {
					boolean podcast = prefs.isNowPlayingPod();
					if (podcast) {
						if (prefs.isNowPlayingAudio()) {
							// Podcast audio opens the in-app player view. Podcast video starts a
							// separate activity instead.
							showView(ViewType.VIEW_POD_PLAYING, true);
						} else {
							Intent intent = new Intent(getApplication(), VideoPlayerActivity.class);
							intent.putExtra("hasNoAdLicense", adFree);
							// CLEAR_TOP with SINGLE_TOP reuses an existing video player instance
							// on the task rather than stacking a new one.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					} else {
						// Any non-podcast item is treated as radio.
						showView(ViewType.VIEW_RADIO, true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRateDialog() {
		// The prompt is constructed and not kept, so any dialog it shows is its own concern.
		new RatePrompt(this, getString(R.string.app_name), getString(R.string.app_market_url));
	}

	/*
	 * Refresh ad view with license state
	 */
	@Override
	public void onLicenseRefreshed() {
		// This local variable shadows the field. Unlike saveLicenseState, it only toggles
		// visibility and loads no new ad.
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			if (isLicensed()) {
				adView.setVisibility(View.GONE);
			} else {
				adView.setVisibility(View.VISIBLE);
			}
		}
		// Licensed users lose the remove-ads entry. Others get it wired to this activity's
		// onClick.
		if (isLicensed()) {
			findViewById(R.id.menu_remove_ad).setVisibility(View.GONE);
		} else {
			findViewById(R.id.menu_remove_ad).setOnClickListener(this);
		}
	}

	/***
	 * Bind menu listeners
	 */
	protected void bindMenuListeners() {
		// These menu views must exist in the layout inflated earlier, or findViewById returns null
		// and setOnClickListener throws.
		findViewById(R.id.menu_import_export).setOnClickListener(this);
		findViewById(R.id.menu_settings).setOnClickListener(this);
		findViewById(R.id.menu_help).setOnClickListener(this);
		findViewById(R.id.menu_car_mode).setOnClickListener(this);
		findViewById(R.id.menu_pod).setOnClickListener(this);
		findViewById(R.id.menu_radio).setOnClickListener(this);
		findViewById(R.id.menu_discover).setOnClickListener(this);
		findViewById(R.id.menu_migrate).setOnClickListener(this);
		findViewById(R.id.menu_nav_downloads).setOnClickListener(this);
		findViewById(R.id.menu_nav_playlist).setOnClickListener(this);
		findViewById(R.id.menu_nav_playing).setOnClickListener(this);
		findViewById(R.id.menu_nav_favorite).setOnClickListener(this);
		findViewById(R.id.menu_nav_unplayed).setOnClickListener(this);
		if (isLicensed()) {
			findViewById(R.id.menu_remove_ad).setVisibility(View.GONE);
		} else {
			findViewById(R.id.menu_remove_ad).setOnClickListener(this);
		}
		// The legacy layout shows no count badges, so the four count labels are hidden.
		if (AppPreferences.getReadLegacyDownloadList()) {
			TextView label = (TextView) findViewById(R.id.menu_nav_favorite_count);
			if (label != null)
				label.setVisibility(View.GONE);
			label = (TextView) findViewById(R.id.menu_nav_unplayed_count);
			if (label != null)
				label.setVisibility(View.GONE);
			label = (TextView) findViewById(R.id.menu_nav_downloads_count);
			if (label != null)
				label.setVisibility(View.GONE);
			label = (TextView) findViewById(R.id.menu_nav_playlist_count);
			if (label != null)
				label.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each menu id either starts another activity, starts a purchase, or switches the content
		// view through showView.
		int id = v.getId();
		if (id == R.id.menu_import_export) {
			Intent intent = new Intent(getApplication(), OPMLImportExportActivity.class);
			startActivity(intent);
		} else if (id == R.id.menu_settings) {
			onSettingButtonClickHandler(null);
		} else if (id == R.id.menu_help) {
			Intent intent = new Intent(getApplicationContext(), TipBrowserActivity.class);
			startActivity(intent);
		} else if (id == R.id.menu_remove_ad) {
			purchaseNoAds();
		} else if (id == R.id.menu_car_mode) {
			Intent intent = new Intent(getApplicationContext(), CarModeActivity.class);
			startActivity(intent);
		} else if (id == R.id.menu_pod) {
			showView(ViewType.VIEW_SOURCE_POD, false);
		} else if (id == R.id.menu_radio) {
			showView(ViewType.VIEW_SOURCE_RADIO, false);
		} else if (id == R.id.menu_discover) {
			showView(ViewType.VIEW_DISCOVER, false);
		} else if (id == R.id.menu_nav_favorite) {
			showView(ViewType.View_FAVORITE_EPISODE, false);
		} else if (id == R.id.menu_nav_unplayed) {
			showView(ViewType.View_UNPLAYED_EPISODE, false);
		} else if (id == R.id.menu_nav_downloads) {
			showView(ViewType.VIEW_DOWNLOADS, false);
		} else if (id == R.id.menu_nav_playlist) {
			showView(ViewType.VIEW_PLAY_LIST, false);
		} else if (id == R.id.menu_nav_playing) {
			onNowPlayingClick(null);
		} else if (id == R.id.menu_migrate) {
			Intent intent = new Intent(getApplication(), MigrateActivity.class);
			startActivity(intent);
		}
		// The drawer is closed after every click, including ids not listed above.
		closeDrawer();
	}

	public void openDrawer() {
		// The legacy layout has no drawer, so opening is a no-op there.
		if (AppPreferences.getReadLegacyDownloadList() == false) {
			try {
				DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
				drawer.openDrawer(Gravity.LEFT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public abstract void onSettingButtonClickHandler(View v);

	public void closeDrawer() {
		// Same legacy guard as openDrawer.
		if (AppPreferences.getReadLegacyDownloadList() == false) {
			try {
				DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
				drawer.closeDrawer(Gravity.LEFT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * Update counts
	 */
	private long lastSettingsVersion = -1;

	/**
	 * Caches four counts in SettingsValues slots: first favorites, second unplayed, third download
	 * queue, fourth playlist. It does nothing when the touch time has not changed since the last
	 * load.
	 */
	private void loadCounts() {
		if (lastSettingsVersion != DbManager.INSTANCE.getLastTouchTime()) {
			lastSettingsVersion = DbManager.INSTANCE.getLastTouchTime();
			int count = 0;
			count = DownloadManager.INSTANCE.getQueueCount();
			SettingsValues.setThird(count);

			count = PlaylistManager.INSTANCE.getCount();
			SettingsValues.setFourth(count);

			count = 0;
			try {
				count = DbManager.INSTANCE.episodeTable.getFavoriteCount();
				// A count of -1 means it has not been computed. The counts are refreshed once and
				// read again, and a second -1 becomes 0. An exception also leaves 0.
				if (count == -1) {
					DbManager.INSTANCE.episodeTable.refreshCounts();
					count = DbManager.INSTANCE.episodeTable.getFavoriteCount();
					if (count == -1)
						count = 0;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			SettingsValues.setFirst(count);

			count = 0;
			try {
				count = DbManager.INSTANCE.episodeTable.getUnplayedCount();
				if (count == -1) {
					DbManager.INSTANCE.episodeTable.refreshCounts();
					count = DbManager.INSTANCE.episodeTable.getUnplayedCount();
					if (count == -1)
						count = 0;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			SettingsValues.setSecond(count);
		}
	}

	private void refreshCountLabels() {
		TextView label = (TextView) findViewById(R.id.menu_nav_favorite_count);
		if (label != null)
			label.setText("" + SettingsValues.getFirst());
		label = (TextView) findViewById(R.id.menu_nav_unplayed_count);
		if (label != null)
			label.setText("" + SettingsValues.getSecond());
		label = (TextView) findViewById(R.id.menu_nav_downloads_count);
		if (label != null)
			label.setText("" + SettingsValues.getThird());
		label = (TextView) findViewById(R.id.menu_nav_playlist_count);
		if (label != null)
			label.setText("" + SettingsValues.getFourth());
	}

	/**
	 * Labels are always rewritten. The counts are only reloaded when the database has been touched
	 * since the last load.
	 */
	final void refreshCounts() {
		if (lastSettingsVersion != DbManager.INSTANCE.getLastTouchTime()) {
			loadCounts();
			refreshCountLabels();
		} else {
			refreshCountLabels();
		}
	}

	public void setRefreshProgress(RefreshTrigger status) {
		if (refreshingProgressFragment != null) {
			// Ignored when the layout has no refreshing-progress fragment.
			refreshingProgressFragment.startRefresh(status);
		}
	}

	/***
	 * Checks the saved download location on a background thread until it
	 * has been validated.
	 ***/
	private void startBackgroundTaskForDownloads() {
		// The storage check runs only on KitKat or later, only until the location is marked
		// validated, and only when a location is stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (AppPreferences.getDownloadLocationValidated() == false) {
				String downloadLocation = AppPreferences.getDownloadLocation();
				if (downloadLocation != null) {
					Thread worker = new Thread(new StorageCheckRunnable(this, downloadLocation));
					worker.start();
				}
			}
		}
	}

	// **************************************************
	// Progress Bar
	// **************************************************
	private SmoothProgressBar progressBar;

	/**
	 * Showing the bar also makes it indeterminate, since no progress value is tracked.
	 */
	public void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			if (visible) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(true);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * EventBus delivers QueueItem events here on the main thread because this activity is
	 * registered in onCreate. Each non-null item becomes a snackbar with its title, index and
	 * source.
	 */
	public void onEventMainThread(QueueItem item) {
		if (item != null) {
			try {
				SnackbarHelper.show(findViewById(R.id.view_main_layout), item.getTitle(), item.getIndex(), item.getSource());
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/***
	 * Generic helper function to display a confirmation alert with OK and
	 * Cancel buttons.
	 *
	 * @param message
	 *            The message in the alert.
	 * @param okListener
	 *            Called when OK is pressed.
	 */

	private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
		// Cancel has no listener and only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, null).create();
		alertDialog.show();
	}

	// App allowed to use storage
	void allowStorageAccess() {
		// Records the granted permission in preferences for later storage checks.
		AppPreferences.setHasExtStoragePermission(getApplicationContext(), true);
	}

	// App requesting storage permission
	void requestStoragePermission() {
		String message = getString(R.string.you_need_to_allow_access_to_the_storage_for_podcast_downloading_and_artwork_caching_);
		// OK on this dialog is handled by StartupDialogClickListener, which gets this activity.
		showConfirmDialog(message, new StartupDialogClickListener(this));
	}

	// App NOT allowed to use storage
	void denyStorageAccess() {
		// Records the denial so storage features can check it later.
		AppPreferences.setHasExtStoragePermission(getApplicationContext(), false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results go to StoragePermissions along with this activity and the request code.
		StoragePermissions.handlePermissionResult(this, requestCode, grantResults);
	}
}
