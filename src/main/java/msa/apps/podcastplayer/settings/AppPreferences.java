/*
 * Keeps the app's settings in static fields, so every caller in the process shares one copy that
 * the getters return without touching storage. loadPreferences fills most fields from the default
 * SharedPreferences, and loadListSettings and loadPreferenceDefaults each run it first and then
 * read more keys. Setters that take a Context also write their key and commit at once, while those
 * without one change only the field, so such a value reverts to the stored one at the next load.
 * Some fields, such as mainActivityAlive and coverImage, are runtime state that nothing here
 * stores. Choices kept by list preferences are stored as numeric strings and parsed back through
 * each enum's code lookup.
 */
package msa.apps.podcastplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import com.sydevex.app.R;

import msa.apps.podcastplayer.app.service.HeadsetButton;
import msa.apps.podcastplayer.app.service.MsaDownloaderService;
import msa.apps.podcastplayer.audio.AudioFocusAction;
import msa.apps.podcastplayer.audio.EndOfPlaybackAction;
import msa.apps.podcastplayer.audio.PlayMode;
import msa.apps.podcastplayer.audio.PlayerEngine;
import msa.apps.podcastplayer.audio.ResumeMode;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadListOrder;
import msa.apps.podcastplayer.database2.PlaylistRemovalMode;
import msa.apps.podcastplayer.feed.DeleteMode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.feed.StartPlayingMode;
import msa.apps.podcastplayer.media.EpisodeFilter;
import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.playlist.DownloadAction;
import msa.apps.podcastplayer.playlist.PlaylistSortOrder;
import msa.apps.podcastplayer.playlist.PlaylistTag;
import msa.apps.podcastplayer.model.Category;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.PodcastSortType;
import msa.apps.podcastplayer.model.RefreshInterval;
import msa.apps.podcastplayer.model.SortOrder;

public class AppPreferences {

	/**
	 * Runtime only: set and read through its accessors and never loaded from or written to
	 * preferences.
	 */
	protected static Podcast podcastType;
	private static boolean autoDeletePlayed = false;
	private static boolean showDescription = false;
	private static boolean refreshOnline = true;
	private static boolean clickToPlay = true;
	private static boolean backgroundPlay = true;
	private static boolean readLegacyDownloadList = false;
	private static boolean showSearchHint = true;
	private static boolean categorySearchOpen = false;
	private static boolean radioSearchOpen = false;
	private static boolean legacyListRead = false;
	/**
	 * Loaded from "runCount", but setRunCount only changes this field, so no count is saved here.
	 */
	private static int runCount = 0;
	/**
	 * The initial 0 holds only until loadPreferences runs, which uses 30 when the "sleepmodetimer"
	 * key is absent.
	 */
	private static int sleepModeTimer = 0;			
	private static boolean locationPromptShown=false;
	private static boolean autoHidePlayControls=true;
	/**
	 * Holds the current view in memory. setViewType also saves its code under "lastSavedViewType",
	 * and loadViewType reads that code back without assigning this field.
	 */
	private static ViewType viewType=ViewType.VIEW_SOURCE_POD;
	private static EpisodeFilter showFilter= EpisodeFilter.All;
	@Deprecated
	private static Category categoryType = Category.CATEGORY_POD;
	private static LoadMode loadMode = LoadMode.LOAD_ALL;
	private static DownloadListOrder downloadListSort=DownloadListOrder.DLIST_BY_DATE;
	private static PlayerPreferences episodeSource;
	private static Bitmap coverImage;
	/**
	 * Restored by loadListSettings from the "playlistTagUUID" key, which differs in case from the
	 * field name.
	 */
	private static long playlistTagUuid=0;
	/**
	 * Null until refreshSortItems first runs. After that it holds the built-in unplayed and played
	 * entries followed by the stored playlist tags.
	 */
	private static ArrayList sortItems;
	private static boolean autoAddToPlaylist=true;
	private static boolean downloadWifiOnly=true;
	private static boolean playerExpanded=false;
	private static boolean keepAwake=false;
	private static boolean episodeListEditMode=false;
	private static boolean titleListEditMode=false;
	private static boolean coachmarkShown=false;
	private static int refreshCount=0;
	private static int listCount=0;
	private static int pendingDownloads=0;
	private static long radioAlarmTime=0;
	private static String radioAlarmDates;
	private static boolean autoDownloadOnStart=false;
	/**
	 * Base path of the download folder. loadPreferences appends "SydeVex/" to it to set the
	 * downloader's storage directory.
	 */
	private static String downloadLocation;
	private static boolean onExternalStorage;
	private static boolean mainActivityAlive=false;
	private static boolean streamingWifiOnly=false;
	private static ResumeMode skipBehavior=ResumeMode.REMEMBER_CURRENT_PLAY_POSITION;	
	private static PlaylistSortOrder playlistSortOption=PlaylistSortOrder.MANUALLY;
	private static PodcastSortType subscriptionSortOption=PodcastSortType.BY_TITLE;
	private static PodcastSortType radioCategorySort=PodcastSortType.BY_TITLE;
	/**
	 * Cache of coachmark counters keyed by name, loaded lazily from ObjectStorage under
	 * "coachmarks". It stays null until a load succeeds or setCoachmark creates it.
	 */
	private static HashMap coachmarks=null;
	private static boolean tutorialMode=false;
	private static boolean instantSearch=true;
	private static boolean showProgressInNotification=false;
	private static PlayMode playMode=PlayMode.PLAYLIST;
	private static PlaylistRemovalMode downloadDeleteOption=PlaylistRemovalMode.DELETE_IN_PLAYLIST;
	private static boolean askDownloadDeleteOption=true;
	private static DownloadAction playlistDeleteOption=DownloadAction.KEEP_DOWNLOAD;
	private static boolean askPlaylistDeleteOption=true;
	private static boolean sortPlaylistDesc=true;
	private static boolean sortDownloadDesc=true;
	private static boolean sortPodcastDesc=false;
	private static boolean sortRadioDesc=false;
	private static AudioFocusAction focusLossAction=AudioFocusAction.Duck;
	private static boolean tabNavigation=true;
	private static boolean feedUpdateWifiOnly=false;
	/**
	 * Both seek steps default to 15 seconds. loadPreferences may instead derive them from the
	 * legacy "forwardrewindtime" multiplier.
	 */
	private static int fastForwardSeconds=15;
	private static int fastRewindSeconds=15;
	private static EndOfPlaybackAction headsetDisconnectAction=EndOfPlaybackAction.Pause;
	private static boolean loadAppDataWifiOnly=false;
	private static boolean downloadLocationValidated=false;
	private static float downloadStorageQuota=5.0f;
	private static boolean notifyNewEpisode=false;
	private static boolean firstRunDone=false;
	private static int fontSizeChange=0;
	private static PlayerEngine radioPlayer = PlayerEngine.MediaPlayer;
	private static boolean lockScreenRotation=false;
	private static boolean checkFeedUpdateOnChargingOnly=false;
	private static boolean swipeToDelete=true;
	private static Theme uiTheme = Theme.Light;
	private static boolean notifyDownloadRemoved=true;
	private static boolean downloadOnChargingOnly=false;
	private static boolean askEpisodeListDeleteOption=true;
	private static DeleteMode episodeListDeleteOption=DeleteMode.DELETE_ALL;
	private static int markAsPlayedThreshold=0;
	private static boolean displayImageInDescriptions=true;
	private static boolean startDownloadWhenAdded=true;
	/**
	 * Read from the "dbcompressed" key, with 0 when absent. No setter is shown, so this class
	 * never changes it after the load.
	 */
	private static long dbCompressedTime=0;
	private static RefreshInterval feedUpdateInterval = RefreshInterval.EVERY_THREE_HOUR;
	private static StartPlayingMode episodeClickAction= StartPlayingMode.ASK_FOR_ACTION;
	private static boolean episodeClickActionSet=false;
	private static PlaylistSortOrder unplayedEpisodesSortOption=PlaylistSortOrder.BY_SHOW;
	private static SortOrder favoriteEpisodesSortOption=SortOrder.NEWEST_FIRST;
	private static boolean sortUnplayedEpisodeNewestFirst=true;
	private static boolean virtualPodEpisodeTypeChecked=false;
	/**
	 * Parsed from the comma-separated "compactNoficationButtons" string, with "3, 4" when the key
	 * is absent.
	 */
	private static HeadsetButton[] compactNotificationButtons;
	private static boolean showMediaPlayerWidget=true;
	private static boolean hasExtStoragePermission=false;
	private static float variablePlaybackSpeed=1.0f;	
	private static boolean keepUsingApp=false;
	/**
	 * Becomes true only as the last step of loadPreferences, so an exception part way through the
	 * load leaves it false.
	 */
	private static boolean initialized=false;
	private static boolean playbackActive=false;
	
	
	/**
	 * Copies every stored setting into its static field. The default passed with each read applies
	 * only when the key is missing, and several of these defaults differ from the field
	 * initializers. Besides reading, it points MsaDownloaderService at the download directory and
	 * may rewrite the legacy seek key. Any Integer.parseInt on a non-numeric stored string throws,
	 * which ends the load early and leaves the later fields and initialized at their old values.
	 */
	public static void loadPreferences(Context context) {		
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
        // The key strings must stay exactly as written, spelling included, because they name
        // entries already stored on devices. A renamed key would read as absent and fall back to
        // the default.
        AppPreferences.setShowDescription(prefs.getBoolean("showdiscription", false));
        AppPreferences.setRefreshOnline(prefs.getBoolean("refreshonline", true));
        AppPreferences.setClickToPlay(prefs.getBoolean("clicktoplay", true));
        backgroundPlay = prefs.getBoolean("backgroundplay", true);
        autoDeletePlayed = prefs.getBoolean("autoDeletePlayed", false);   
        autoHidePlayControls = prefs.getBoolean("autoHidePlayControls", true);
        autoAddToPlaylist=prefs.getBoolean("autoaddtoplaylist", true);         
        downloadWifiOnly=prefs.getBoolean("downloadWIFIOnly",true);
        autoDownloadOnStart=prefs.getBoolean("autoDownloadOnStart", false);
        instantSearch=prefs.getBoolean("instantSearch", true);
        // Only read here. Nothing in this class increments or saves the count.
        runCount=prefs.getInt("runCount", 0);
        // An absent key gives 30, not the field's initial 0.
        sleepModeTimer=prefs.getInt("sleepmodetimer", 30);
        radioAlarmTime=prefs.getLong("radioalarmtime", 0);
        radioAlarmDates=prefs.getString("radioalarmdates", null);
        // The "readLegacyDownloadList" key goes to legacyListRead through its setter. The
        // readLegacyDownloadList field is changed only by setReadLegacyDownloadList.
        setLegacyListRead(prefs.getBoolean("readLegacyDownloadList", true));
        // The default is the external storage root. The downloader directory is derived from it
        // here only. For example "/sdcard" gives "/sdcard/SydeVex/". setDownloadLocation
        // changes only the field, so the downloader directory follows it only after the next load.
        downloadLocation = prefs.getString("downloadLocation", Environment.getExternalStorageDirectory().getAbsolutePath());
        // Plain concatenation, so a stored location that already ends in a separator gets a
        // doubled one, as in "/sdcard//SydeVex/".
        MsaDownloaderService.setStorageDirectory(downloadLocation+File.separator+"SydeVex/");
        onExternalStorage = prefs.getBoolean("isOnExternalStorageDirectory", true);        
        streamingWifiOnly = prefs.getBoolean("streamingwifionly", false);        
        // List preferences keep numbers as strings, so the value is parsed before
        // ResumeMode.fromValue maps it. The default "0" is used when the key is absent.
        skipBehavior=ResumeMode.fromValue(Integer.parseInt(prefs.getString("whenipressskip", "0")));        
        // The legacy value is a multiplier of 15 seconds, and 0 means it has already been migrated
        // or was never set.
        int forwardRewindSeconds = Integer.parseInt(prefs.getString("forwardrewindtime", "0"));        
        // migrate the legacy forward/rewind multiplier to explicit seconds
        if (forwardRewindSeconds>0){
        	// Example: a stored "2" gives 2 * 15 = 30 seconds for both fast forward and rewind.
        	fastForwardSeconds = forwardRewindSeconds * 15;
        	fastRewindSeconds = forwardRewindSeconds * 15;
        	SharedPreferences.Editor editor = prefs.edit();
        	// Resetting the legacy key to "0" and committing the explicit seconds together means
        	// the migration runs once. Every later load takes the else branch.
        	editor.putString("forwardrewindtime", "0");
        	editor.putInt("fastForwardTime", fastForwardSeconds);
        	editor.putInt("fastRewindTime", fastRewindSeconds);
        	editor.commit();
        }else{
        	// Explicit seconds are stored as ints, unlike the legacy string, with 15 seconds when
        	// the key is absent.
        	fastForwardSeconds = prefs.getInt("fastForwardTime", 15);
        	fastRewindSeconds = prefs.getInt("fastRewindTime", 15);
        }
        
        showProgressInNotification = prefs.getBoolean("showProgressInNotification", false);
        // A string-coded list preference like the others. Code 0, the default, goes through
        // AudioFocusAction.fromValue rather than being assumed to be Duck.
        focusLossAction=AudioFocusAction.fromValue(
        		Integer.parseInt(prefs.getString("whenlostaudiofocus", "0")));
        
        // Stored as an int, so no parsing is needed. setPlayMode does not write this key, so only
        // the loaded value persists.
        playMode=PlayMode.fromValue(prefs.getInt("playMode", 0));
        downloadDeleteOption = PlaylistRemovalMode.fromCode(Integer.parseInt(prefs.getString("downloadlistdeleteoption", "0")));
        askDownloadDeleteOption = prefs.getBoolean("askDownloadlistDeleteOption", true);
        
        // The default here is "1", unlike the "0" used by the other delete options, and
        // DownloadAction.fromCode maps it.
        playlistDeleteOption=DownloadAction.fromCode(Integer.parseInt(prefs.getString("playlistDeleteOption", "1")));
        askPlaylistDeleteOption = prefs.getBoolean("askPlaylistDeleteOption", true);
        sortPlaylistDesc=prefs.getBoolean("sortPlaylistDesc", true);
        sortDownloadDesc=prefs.getBoolean("sortDownloadDesc", true);
        sortPodcastDesc=prefs.getBoolean("sortPodcastDesc", false);
        sortRadioDesc=prefs.getBoolean("sortRadioDesc", false);
        tabNavigation=prefs.getBoolean("tabNavigation", true);    
        // Stored as a float, with 5.0 when absent, matching the field initializer.
        downloadStorageQuota = prefs.getFloat("downloadStorageQuota", 5.0f);
        feedUpdateWifiOnly = prefs.getBoolean("feedUpdateWifiOnly", false);
        
        headsetDisconnectAction = EndOfPlaybackAction.fromValue(Integer.parseInt(prefs.getString("whenHeadsetDisconnected", "0")));
        loadAppDataWifiOnly = prefs.getBoolean("loadAppDataWifiOnly", false);
        notifyNewEpisode = prefs.getBoolean("notifyWhenNewEpisodeAvaialble", false);
        radioPlayer = PlayerEngine.fromValue(Integer.parseInt(prefs.getString("radioplayerSelection", "0")));
        lockScreenRotation=prefs.getBoolean("lockScreenRotation", false);
        checkFeedUpdateOnChargingOnly = prefs.getBoolean("checkFeedUpdateOnChargingOnly", false);
        swipeToDelete=prefs.getBoolean("swipeToDelete", true);
        // Stored as a theme name string rather than a code, and Theme.fromString maps it back,
        // with "Light" as the default.
        uiTheme=Theme.fromString(prefs.getString("uiTheme", "Light"));
        notifyDownloadRemoved=prefs.getBoolean("notifyDownloadedRemoved", true);
        downloadOnChargingOnly = prefs.getBoolean("downloadOnChargingOnly", false);
        askEpisodeListDeleteOption=prefs.getBoolean("askEpisodeListDeleteOption", true);
        // Stored as a string code, which setEpisodeListDeleteOption writes back in the same form
        // so this parse keeps working.
        episodeListDeleteOption = DeleteMode.fromCode(Integer.parseInt(prefs.getString("episodeListDeleteOption", "0")));
        markAsPlayedThreshold=prefs.getInt("markAsPlayedThreshold", 0);
        displayImageInDescriptions=prefs.getBoolean("displayImageInDescriptions", true);
        startDownloadWhenAdded=prefs.getBoolean("startDownloadWhenAddToPlaylist", true);
        dbCompressedTime=prefs.getLong("dbcompressed", 0);
        // The interval is stored by its list preference as a string of hours. It defaults to the
        // hours of EVERY_THREE_HOUR.
        feedUpdateInterval = RefreshInterval.fromHours(Integer.parseInt(prefs.getString("globalCheckFeedUpdate", String.valueOf(RefreshInterval.EVERY_THREE_HOUR.getHours()))));
        // Read as a string code. setEpisodeClickAction writes the same string form.
        episodeClickAction=StartPlayingMode.fromCode(Integer.parseInt(prefs.getString("episodeClickAction", "0")));
        episodeClickActionSet=prefs.getBoolean("episodeClickActionSet", false);
        // Stored as an int code. The default is the enum's own code, so an absent key maps back to
        // BY_SHOW.
        unplayedEpisodesSortOption=PlaylistSortOrder.fromCode(prefs.getInt("unplayedEpisodesSortOption", PlaylistSortOrder.BY_SHOW.getCode()));
        // Stored as an int value, written in the same form by setFavoriteEpisodesSortOption.
        favoriteEpisodesSortOption=SortOrder.fromValue(prefs.getInt("favoriteEpisodesSortOption", SortOrder.NEWEST_FIRST.getValue()));
        sortUnplayedEpisodeNewestFirst=prefs.getBoolean("sortUnplayedEpisodeNewestFirst", true);
        virtualPodEpisodeTypeChecked = prefs.getBoolean("virtualPodEpisodeTypeChecked", false);
        // HeadsetButton.parseButtons turns the comma-separated string into the array that
        // getCompactNotificationButtons returns.
        compactNotificationButtons=HeadsetButton.parseButtons(prefs.getString("compactNoficationButtons", "3, 4"));
        // The stored JSON text under "bluetoothKeyMap" goes to ActionMapping, which holds the
        // button mapping outside this class.
        ActionMapping.loadFromJson(prefs.getString("bluetoothKeyMap", ""));
        // Int code, the same form that setPlaylistSortOption writes. An absent key maps back to
        // MANUALLY.
        playlistSortOption=PlaylistSortOrder.fromCode(prefs.getInt("playlistSortOption", PlaylistSortOrder.MANUALLY.getCode()));
        showMediaPlayerWidget=prefs.getBoolean("shownMediaPlayerWidgetOnLockscreen", true);
        hasExtStoragePermission=prefs.getBoolean("hasExtStoragePermission", false);
        // A float, with 1.0 when absent, written back by setVariablePlaybackSpeed.
        variablePlaybackSpeed=prefs.getFloat("variablePlaybackSpeed", 1.0f);
        keepUsingApp=prefs.getBoolean("keepUsingApp", false);
        initialized=true;
	}
	
	/**
	 * Startup entry point. It first writes the XML defaults of the given preference resource into
	 * storage, then reloads every setting, then reads two keys that only this method loads. With
	 * readAgain false, the defaults are applied only if they were never applied before, and values
	 * the user already saved are kept.
	 */
	public static void loadPreferenceDefaults(int resourceId, Context context) {
		// Must come before loadListSettings, so that the reads below see the resource's defaults
		// rather than the inline fallback values.
		PreferenceManager.setDefaultValues(context,resourceId,false);
		loadListSettings(context);
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		// Read only here, so calling loadPreferences alone leaves downloadLocationValidated at its
		// previous value.
		downloadLocationValidated=prefs.getBoolean("isDownloadLocationValidated", false);
		// Read only here, although setFontSizeChange writes the same key.
		fontSizeChange=prefs.getInt("fontSizeChange", 0);				
		
	}
	
	/**
	 * Reloads all settings through loadPreferences and then the list and view options. A caller
	 * that only needs the list options still pays for the full reload and the downloader directory
	 * update.
	 */
	public static void loadListSettings(Context context){
		loadPreferences(context);
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		// An int code, with 0 when the key is absent, mapped through EpisodeFilter.fromCode.
		AppPreferences.setShowFilter(EpisodeFilter.fromCode(prefs.getInt("show_playlist", 0)));
		Category tempCategory=Category.fromCode(prefs.getInt("show_category", Category.CATEGORY_POD.getCode()));
		// the news category is no longer shown; fall back to podcasts
		if (tempCategory==Category.CATEGORY_NEWS){
			// Example: a stored news code becomes CATEGORY_POD in memory, while the stored value
			// stays unchanged until something writes "show_category".
			tempCategory=Category.CATEGORY_POD;
		}
		AppPreferences.setCategoryType(tempCategory);
		AppPreferences.setDownloadListSort(DownloadListOrder.fromCode(prefs.getInt("show_download_list", 0)));
		AppPreferences.setPlaylistTagUuid(prefs.getLong("playlistTagUUID", 0));
 	    // The sort option for subscriptions and the one for radio categories are separate keys,
 	    // each defaulting to the BY_TITLE code.
 	    subscriptionSortOption=PodcastSortType.fromCode(prefs.getInt("subscription_sort_option", PodcastSortType.BY_TITLE.getCode()));
 	    radioCategorySort = PodcastSortType.fromCode(prefs.getInt("radioCategorySortOption", PodcastSortType.BY_TITLE.getCode()));
	}
	
	public static boolean getShowDescription() {
		return showDescription;
	}

	public static void setShowDescription(boolean showDescription) {
		AppPreferences.showDescription = showDescription;
	}

	public static boolean getRefreshOnline() {
		return refreshOnline;
	}

	public static void setRefreshOnline(boolean refreshOnline) {
		AppPreferences.refreshOnline = refreshOnline;
	}

	public static void setClickToPlay(boolean clickToPlay) {
		AppPreferences.clickToPlay = clickToPlay;
	}	

	public static boolean getBackgroundPlay() {
		return backgroundPlay;
	}

	/**
	 * Sets the field and commits "backgroundplay" synchronously. commit blocks until the write
	 * finishes, so a value read after this call is the saved one.
	 */
	public static void setBackgroundPlay(boolean backgroundPlay, Context context) {
		AppPreferences.backgroundPlay = backgroundPlay;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("backgroundplay", backgroundPlay);
		editor.commit();
	}
	
	public static boolean getReadLegacyDownloadList() {
		return readLegacyDownloadList;
	}

	public static void setReadLegacyDownloadList(boolean readLegacyDownloadList) {
		AppPreferences.readLegacyDownloadList = readLegacyDownloadList;
	}

	public static EpisodeFilter getShowFilter() {
		return showFilter;
	}

	public static void setShowFilter(EpisodeFilter showFilter) {
		AppPreferences.showFilter = showFilter;
	}

	@Deprecated
	public static Category getCategoryType() {
		return categoryType;
	}
	@Deprecated
	public static void setCategoryType(Category categoryType) {
		AppPreferences.categoryType = categoryType;
	}

	public static boolean getShowSearchHint() {
		return showSearchHint;
	}

	public static void setShowSearchHint(boolean showSearchHint) {
		AppPreferences.showSearchHint = showSearchHint;
	}

	public static LoadMode getLoadMode() {
		return loadMode;
	}

	public static void setLoadMode(LoadMode loadMode) {
		AppPreferences.loadMode = loadMode;
	}

	public static boolean getCategorySearchOpen() {
		return categorySearchOpen;
	}

	public static void setCategorySearchOpen(boolean categorySearchOpen) {
		AppPreferences.categorySearchOpen = categorySearchOpen;
	}
	
	public static Podcast getPodcastType() {
		return podcastType;
	}

	public static void setPodcastType(Podcast podcastType) {
		AppPreferences.podcastType = podcastType;
	}

	public static DownloadListOrder getDownloadListSort() {
		return downloadListSort;
	}

	public static void setDownloadListSort(DownloadListOrder downloadListSort) {
		AppPreferences.downloadListSort = downloadListSort;
	}	

	/**
	 * Only the field changes here. loadPreferences refills it from the "readLegacyDownloadList"
	 * key.
	 */
	public static void setLegacyListRead(boolean legacyListRead) {
		AppPreferences.legacyListRead = legacyListRead;
	}
	
	
	/**
	 * Returns the saved view, or VIEW_SOURCE_POD if none was saved. It leaves the viewType field
	 * unchanged, so getViewType keeps its current value until setViewType runs.
	 */
	public static ViewType loadViewType(Context context) {
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		return ViewType.fromCode(prefs.getInt("lastSavedViewType", ViewType.VIEW_SOURCE_POD.getCode()));
	}
	
	public static ViewType getViewType() {
		return viewType;
	}

	/**
	 * Updates memory and saves the view's code, so the next loadViewType returns this view.
	 */
	public static void setViewType(ViewType viewType, Context context) {
		AppPreferences.viewType = viewType;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("lastSavedViewType", viewType.getCode());
    	editor.commit();
	}

	public static int getRunCount() {
		return runCount;
	}

	/**
	 * Changes the field only. The next loadPreferences overwrites it from "runCount".
	 */
	public static void setRunCount(int runCount) {
		AppPreferences.runCount = runCount;
	}

	public static int getSleepModeTimer() {
		return sleepModeTimer;
	}

	/**
	 * Saves as an int under "sleepmodetimer", the same key and type that loadPreferences reads
	 * with its default of 30.
	 */
	public static void setSleepModeTimer(int sleepModeTimer, Context context) {
		AppPreferences.sleepModeTimer = sleepModeTimer;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("sleepmodetimer", sleepModeTimer);
    	editor.commit();
	}

	public static boolean getAutoDeletePlayed() {
		return autoDeletePlayed;
	}

	public static boolean getLocationPromptShown() {
		return locationPromptShown;
	}

	public static void setLocationPromptShown(boolean locationPromptShown) {
		AppPreferences.locationPromptShown = locationPromptShown;
	}

	public static void setEpisodeSource(PlayerPreferences episodeSource) {
		AppPreferences.episodeSource = episodeSource;
	}

	public static Bitmap getCoverImage() {
		return coverImage;
	}

	public static void setCoverImage(Bitmap coverImage) {
		AppPreferences.coverImage = coverImage;
	}

	public static long getPlaylistTagUuid() {
		return playlistTagUuid;
	}

	public static void setPlaylistTagUuid(long playlistTagUuid) {
		AppPreferences.playlistTagUuid = playlistTagUuid;
	}


	public static ArrayList getSortItems() {
		return sortItems;
	}

	/**
	 * Rebuilds the list only when it is null or reload is true, so repeated calls without reload
	 * keep the cached list even if tags change. The result is the unplayed and played entries
	 * followed by the database tags. Example: stored tags A, B give Unplayed, Played, A, B.
	 */
	public static void refreshSortItems(boolean reload, Context context) {
		if (sortItems==null || reload){			
			sortItems= new ArrayList();
			// If reading the tags throws, the trace is printed and the fresh empty list is kept,
			// so the list ends up holding only the two built-in entries.
			try{
				sortItems=DbManager.INSTANCE.playlistTagTable.getAllTags();
			} catch (Exception ex) {
				ex.printStackTrace();
	        }
			// Played goes in at index 0 first and Unplayed goes in at index 0 after it, which
			// leaves Unplayed first. Swapping these two lines reverses the order.
			sortItems.add(0, new PlaylistTag(context.getResources().getString(R.string.played),1,-2));
			sortItems.add(0, new PlaylistTag(context.getResources().getString(R.string.unplayed),0,-1));
	    }
	}
	
	public static boolean getAutoAddToPlaylist() {
		return autoAddToPlaylist;
	}
	
	public static boolean getPlayerExpanded() {
		return playerExpanded;
	}

	public static void setPlayerExpanded(boolean playerExpanded) {
		AppPreferences.playerExpanded = playerExpanded;
	}

	public static boolean getKeepAwake() {
		return keepAwake;
	}

	public static void setKeepAwake(boolean keepAwake) {
		AppPreferences.keepAwake = keepAwake;
	}

	public static void setPendingDownloads(int pendingDownloads) {
		AppPreferences.pendingDownloads = pendingDownloads;
	}

	public static long getRadioAlarmTime() {
		return radioAlarmTime;
	}
	
	/**
	 * Returns a 7-slot array whose first count slots hold the selected days and whose rest stay 0,
	 * or null when no dates are stored, none match or the resource is missing. Example: if
	 * radioAlarmDates contains weekdays[0] and weekdays[6], the result is 2, 1, 0, 0, 0, 0, 0.
	 */
	public static int[] getRadioAlarmDays(Context context){
		int days[]=new int[7];
		int count=0;
		if (radioAlarmDates!=null){
			try {
				// The resource array is indexed 0 to 6 below, so it must hold at least seven
				// entries.
				String weekdays[]=context.getResources().getStringArray(R.array.pref_weekday_value);
				for (int i=0;i<7;i++){
			        // A substring test, so a weekday value counts as selected wherever it appears
			        // in the stored string.
			        if(radioAlarmDates.contains(weekdays[i])){
			        	// Indexes 0 to 5 become 2 to 7, and index 6 becomes 1.
			        	if (i!=6){
			        		days[count++]=i+2;
			        	}else{
			        		days[count++]=1;
			        	}
			        }
				}
				// With no matching day, the method falls through to return null rather than an
				// all-zero array.
				if (count>0){
					return days;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}			
		}
		return null;
	}

	public static boolean getEpisodeListEditMode() {
		return episodeListEditMode;
	}

	public static void setEpisodeListEditMode(boolean episodeListEditMode) {
		AppPreferences.episodeListEditMode = episodeListEditMode;
	}
	
	public static boolean getAutoDownloadOnStart() {
		return autoDownloadOnStart;
	}
	
	public static String getDownloadLocation(){
		return downloadLocation;
	}

	public static void setDownloadLocation(String downloadLocation) {
		AppPreferences.downloadLocation = downloadLocation;
	}

	/**
	 * Field only. loadPreferences reloads it from "isOnExternalStorageDirectory", with true as the
	 * default.
	 */
	public static void setOnExternalStorage(boolean onExternalStorage) {
		AppPreferences.onExternalStorage = onExternalStorage;
	}

	public static boolean getMainActivityAlive() {
		return mainActivityAlive;
	}

	/**
	 * Runtime flag only, never stored, so it is false in each new process until something sets it.
	 */
	public static void setMainActivityAlive(boolean mainActivityAlive) {
		AppPreferences.mainActivityAlive = mainActivityAlive;
	}
	
	public static boolean getStreamingWifiOnly(){
		return streamingWifiOnly;
	}

	public static ResumeMode getSkipBehavior() {
		return skipBehavior;
	}

	public static PlaylistSortOrder getPlaylistSortOption() {
		return playlistSortOption;
	}

	/**
	 * Takes the Context first, unlike several setters here. It saves the enum's int code under
	 * "playlistSortOption", which loadPreferences reads back.
	 */
	public static void setPlaylistSortOption(Context context, PlaylistSortOrder playlistSortOption) {
		AppPreferences.playlistSortOption = playlistSortOption;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("playlistSortOption", playlistSortOption.getCode());
    	editor.commit();
	}
	
	public static PodcastSortType getSubscriptionSortOption() {
		return subscriptionSortOption;
	}

	/**
	 * Saves the int code under "subscription_sort_option", which loadListSettings reads back.
	 */
	public static void setSubscriptionSortOption(Context context,PodcastSortType subscriptionSortOption) {
		AppPreferences.subscriptionSortOption = subscriptionSortOption;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("subscription_sort_option", subscriptionSortOption.getCode());
    	editor.commit();
	}
	
	/**
	 * Returns the stored counter for key, or 0 when the key is absent, the map cannot be loaded or
	 * any exception occurs, including a non-Integer value. A successful load is cached. A null
	 * load leaves coachmarks null, so the next call tries again.
	 */
	public static int getCoachmark(Context context,String key){
		int value=0;
		try{
			if (coachmarks==null){
				coachmarks= (HashMap)ObjectStorage.loadObject(context,"coachmarks");
			}		
			if (coachmarks!=null){
				if (coachmarks.get(key)!=null){
					// Values are stored boxed, so the cast unboxes an Integer.
					value= (Integer)coachmarks.get(key);
				}				
			}else
				value=0;
		}
		catch (Exception e) {			
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Adds or replaces the entry and saves the whole map under "coachmarks". If getCoachmark has
	 * not loaded the map yet, a new map is started and saved with just this entry.
	 */
	public static void setCoachmark(Context context,String key,int value){
		if (coachmarks==null){
			coachmarks= new HashMap();
		}
		coachmarks.put(key, value);		
		ObjectStorage.saveObject(context,coachmarks,"coachmarks");		
	}
	
	public static void setTutorialMode(boolean tutorialMode){
		AppPreferences.tutorialMode=tutorialMode;
		
	}

	public static boolean getInstantSearch() {
		return instantSearch;
	}

	public static PlayMode getPlayMode() {
		return playMode;
	}

	/**
	 * Changes only the field. The "playMode" key that loadPreferences reads is not written here.
	 */
	public static void setPlayMode(PlayMode playMode) {
		AppPreferences.playMode = playMode;
	}

	public static boolean getShowProgressInNotification() {
		return showProgressInNotification;
	}

	public static PlaylistRemovalMode getDownloadDeleteOption() {
		return downloadDeleteOption;
	}
	
	/**
	 * The raw int passes through PlaylistRemovalMode.fromCode, and the resolved mode's code is
	 * saved. Whatever fromCode maps the input to is what persists, stored as a string like the
	 * list preference, so loadPreferences can parse it.
	 */
	public static void setDownloadDeleteOption(int downloadDeleteOption, Context context) {
		AppPreferences.downloadDeleteOption = PlaylistRemovalMode.fromCode(downloadDeleteOption);
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putString("downloadlistdeleteoption", String.valueOf(AppPreferences.downloadDeleteOption.getCode()));
    	editor.commit();
	}

	public static boolean getAskDownloadDeleteOption() {
		return askDownloadDeleteOption;
	}

	/**
	 * Saves under "askDownloadlistDeleteOption", whose spelling matches the key loadPreferences
	 * reads.
	 */
	public static void setAskDownloadDeleteOption(boolean askDownloadDeleteOption, Context context) {
		AppPreferences.askDownloadDeleteOption = askDownloadDeleteOption;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("askDownloadlistDeleteOption", askDownloadDeleteOption);
    	editor.commit();
	}

	public static DownloadAction getPlaylistDeleteOption() {
		return playlistDeleteOption;
	}

	/**
	 * Same round trip as setDownloadDeleteOption, resolved through DownloadAction.fromCode and
	 * saved as a string code under "playlistDeleteOption".
	 */
	public static void setPlaylistDeleteOption(int playlistDeleteOption, Context context) {
		AppPreferences.playlistDeleteOption = DownloadAction.fromCode(playlistDeleteOption);
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putString("playlistDeleteOption", String.valueOf(AppPreferences.playlistDeleteOption.getCode()));
    	editor.commit();
	}

	public static boolean getAskPlaylistDeleteOption() {
		return askPlaylistDeleteOption;
	}

	public static void setAskPlaylistDeleteOption(boolean askPlaylistDeleteOption, Context context) {
		AppPreferences.askPlaylistDeleteOption = askPlaylistDeleteOption;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("askPlaylistDeleteOption", askPlaylistDeleteOption);
    	editor.commit();
	}

	public static boolean getSortPlaylistDesc() {
		return sortPlaylistDesc;
	}

	/**
	 * Each sort-direction setter saves its own boolean key, so the playlist, download, podcast and
	 * radio lists keep separate directions.
	 */
	public static void setSortPlaylistDesc(boolean sortPlaylistDesc, Context context) {
		AppPreferences.sortPlaylistDesc = sortPlaylistDesc;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("sortPlaylistDesc", sortPlaylistDesc);
    	editor.commit();
	}	
	
	public static boolean getSortDownloadDesc() {
		return sortDownloadDesc;
	}

	public static void setSortDownloadDesc(boolean sortDownloadDesc, Context context) {
		AppPreferences.sortDownloadDesc = sortDownloadDesc;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("sortDownloadDesc", sortDownloadDesc);
    	editor.commit();
	}	
	
	public static boolean getSortPodcastDesc() {
		return sortPodcastDesc;
	}

	public static void setSortPodcastDesc(boolean sortPodcastDesc, Context context) {
		AppPreferences.sortPodcastDesc = sortPodcastDesc;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("sortPodcastDesc", sortPodcastDesc);
    	editor.commit();
	}

	public static AudioFocusAction getFocusLossAction() {
		return focusLossAction;
	}

	public static boolean getTabNavigation() {
		return tabNavigation;
	}

	public static boolean getFeedUpdateWifiOnly() {
		return feedUpdateWifiOnly;
	}

	public static int getFastForwardSeconds() {
		return fastForwardSeconds;
	}

	public static int getFastRewindSeconds() {
		return fastRewindSeconds;
	}

	public static EndOfPlaybackAction getHeadsetDisconnectAction() {
		return headsetDisconnectAction;
	}

	public static boolean getLoadAppDataWifiOnly() {
		return loadAppDataWifiOnly;
	}

	public static boolean getDownloadLocationValidated() {
		return downloadLocationValidated;
	}

	/**
	 * Saves under "isDownloadLocationValidated". This key is reloaded only by
	 * loadPreferenceDefaults, not by loadPreferences.
	 */
	public static void setDownloadLocationValidated(
			boolean downloadLocationValidated, Context context) {
		AppPreferences.downloadLocationValidated = downloadLocationValidated;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("isDownloadLocationValidated", downloadLocationValidated);
    	editor.commit();
	}
	
	public static float getDownloadStorageQuota() {
		return downloadStorageQuota;
	}

	public static boolean getNotifyNewEpisode() {
		return notifyNewEpisode;
	}

	public static boolean getFirstRunDone() {
		return firstRunDone;
	}

	public static void setFirstRunDone(boolean firstRunDone) {
		AppPreferences.firstRunDone = firstRunDone;
	}
	
	public static int getFontSizeChange(){
		return fontSizeChange;
	}
	
	/**
	 * The key is read back only in loadPreferenceDefaults, so a reload through loadPreferences
	 * alone keeps the in-memory value.
	 */
	public static void setFontSizeChange(int fontSizeChange, Context context){
		AppPreferences.fontSizeChange=fontSizeChange;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("fontSizeChange", fontSizeChange);
    	editor.commit();
	}
	

	public static PlayerEngine getRadioPlayer() {
		return radioPlayer;
	}

	public static boolean getLockScreenRotation() {
		return lockScreenRotation;
	}

	/**
	 * Writes the field it just assigned, which is the same value as the parameter.
	 */
	public static void setLockScreenRotation(boolean lockScreenRotation, Context context) {
		AppPreferences.lockScreenRotation = lockScreenRotation;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("lockScreenRotation", AppPreferences.lockScreenRotation);
    	editor.commit();
	}

	public static boolean getCheckFeedUpdateOnChargingOnly() {
		return checkFeedUpdateOnChargingOnly;
	}

	public static boolean getSwipeToDelete() {
		return swipeToDelete;
	}

	public static Theme getUiTheme() {
		return uiTheme;
	}

	/**
	 * Field only. loadPreferences restores the theme from "uiTheme", so this change lasts only
	 * until the next load.
	 */
	public static void setUiTheme(Theme uiTheme) {
		AppPreferences.uiTheme = uiTheme;
	}

	public static boolean getNotifyDownloadRemoved() {
		return notifyDownloadRemoved;
	}

	public static boolean getAskEpisodeListDeleteOption() {
		return askEpisodeListDeleteOption;
	}

	public static void setAskEpisodeListDeleteOption(Context context,
			boolean askEpisodeListDeleteOption) {
		AppPreferences.askEpisodeListDeleteOption = askEpisodeListDeleteOption;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("askEpisodeListDeleteOption", askEpisodeListDeleteOption);
    	editor.commit();
	}

	public static DeleteMode getEpisodeListDeleteOption() {
		return episodeListDeleteOption;
	}

	/**
	 * Resolves the int through DeleteMode.fromCode and saves the resolved code as a string under
	 * "episodeListDeleteOption", the form loadPreferences parses.
	 */
	public static void setEpisodeListDeleteOption(Context context,
			int episodeListDeleteOption) {
		AppPreferences.episodeListDeleteOption = DeleteMode.fromCode(episodeListDeleteOption);
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putString("episodeListDeleteOption", String.valueOf(AppPreferences.episodeListDeleteOption.getCode()));
    	editor.commit();
	}

	public static int getMarkAsPlayedThreshold() {
		return markAsPlayedThreshold;
	}

	public static boolean getDisplayImageInDescriptions() {
		return displayImageInDescriptions;
	}

	public static boolean getStartDownloadWhenAdded() {
		return startDownloadWhenAdded;
	}
	
	public static RefreshInterval getFeedUpdateInterval() {
		return feedUpdateInterval;
	}

	/**
	 * Field only. The stored "globalCheckFeedUpdate" hours string is not written, so the next load
	 * restores the saved interval.
	 */
	public static void setFeedUpdateInterval(RefreshInterval feedUpdateInterval) {
		AppPreferences.feedUpdateInterval = feedUpdateInterval;
	}

	public static boolean getTitleListEditMode() {
		return titleListEditMode;
	}

	public static void setTitleListEditMode(boolean titleListEditMode) {
		AppPreferences.titleListEditMode = titleListEditMode;
	}

	public static boolean getCoachmarkShown() {
		return coachmarkShown;
	}

	public static void setCoachmarkShown(boolean coachmarkShown) {
		AppPreferences.coachmarkShown = coachmarkShown;
	}

	public static StartPlayingMode getEpisodeClickAction() {
		return episodeClickAction;
	}

	/**
	 * Stored as a string of the mode's code, as its list preference keeps it.
	 */
	public static void setEpisodeClickAction(Context context, StartPlayingMode episodeClickAction) {
		AppPreferences.episodeClickAction = episodeClickAction;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putString("episodeClickAction", String.valueOf(episodeClickAction.getCode()));
    	editor.commit();
	}

	public static boolean getEpisodeClickActionSet() {
		return episodeClickActionSet;
	}

	/**
	 * Saves as a boolean under "episodeClickActionSet", separately from the action itself.
	 */
	public static void setEpisodeClickActionSet(Context context, boolean episodeClickActionSet) {
		AppPreferences.episodeClickActionSet = episodeClickActionSet;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("episodeClickActionSet", episodeClickActionSet);
    	editor.commit();
	}
	
	public static SortOrder getFavoriteEpisodesSortOption(){
		return favoriteEpisodesSortOption;
	}
	
	/**
	 * Saves SortOrder's int value rather than a code, matching the fromValue lookup in
	 * loadPreferences.
	 */
	public static void setFavoriteEpisodesSortOption(Context context, SortOrder sort){
		favoriteEpisodesSortOption=sort;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("favoriteEpisodesSortOption", sort.getValue());
    	editor.commit();
	}

	public static PlaylistSortOrder getUnplayedEpisodesSortOption() {
		return unplayedEpisodesSortOption;
	}

	/**
	 * Saves the PlaylistSortOrder code as an int under "unplayedEpisodesSortOption", read back
	 * with a BY_SHOW default.
	 */
	public static void setUnplayedEpisodesSortOption(Context context, PlaylistSortOrder sortOption) {
		AppPreferences.unplayedEpisodesSortOption = sortOption;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("unplayedEpisodesSortOption", sortOption.getCode());
    	editor.commit();
	}
	
	public static boolean getSortUnplayedEpisodeNewestFirst() {
		return sortUnplayedEpisodeNewestFirst;
	}

	public static void setSortUnplayedEpisodeNewestFirst(boolean sortUnplayedEpisodeNewestFirst, Context context) {
		AppPreferences.sortUnplayedEpisodeNewestFirst = sortUnplayedEpisodeNewestFirst;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("sortUnplayedEpisodeNewestFirst", sortUnplayedEpisodeNewestFirst);
    	editor.commit();
	}
	
	public static boolean getVirtualPodEpisodeTypeChecked() {
		return virtualPodEpisodeTypeChecked;
	}

	/**
	 * Saves under "virtualPodEpisodeTypeChecked", reloaded by loadPreferences with false when
	 * absent.
	 */
	public static void setVirtualPodEpisodeTypeChecked(Context context, boolean virtualPodEpisodeTypeChecked) {
		AppPreferences.virtualPodEpisodeTypeChecked = virtualPodEpisodeTypeChecked;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("virtualPodEpisodeTypeChecked", virtualPodEpisodeTypeChecked);
    	editor.commit();
	}

	public static HeadsetButton[] getCompactNotificationButtons() {
		return compactNotificationButtons;
	}

	public static PodcastSortType getRadioCategorySort() {
		return radioCategorySort;
	}

	/**
	 * Saves under "radioCategorySortOption", reloaded by loadListSettings rather than
	 * loadPreferences.
	 */
	public static void setRadioCategorySort(Context context, PodcastSortType radioCategorySort) {
		AppPreferences.radioCategorySort = radioCategorySort;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putInt("radioCategorySortOption", radioCategorySort.getCode());
    	editor.commit();
	}

	public static boolean getSortRadioDesc() {
		return sortRadioDesc;
	}

	public static void setSortRadioDesc(boolean sortRadioDesc, Context context) {
		AppPreferences.sortRadioDesc = sortRadioDesc;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("sortRadioDesc", sortRadioDesc);
    	editor.commit();
	}

	public static boolean getRadioSearchOpen() {
		return radioSearchOpen;
	}

	public static void setRadioSearchOpen(boolean radioSearchOpen) {
		AppPreferences.radioSearchOpen = radioSearchOpen;
	}

	public static boolean getShowMediaPlayerWidget() {
		return showMediaPlayerWidget;
	}

	public static boolean getHasExtStoragePermission() {
		return hasExtStoragePermission;
	}

	/**
	 * Keeps the permission result as a stored boolean. It changes only when this setter is called,
	 * not when the system permission changes.
	 */
	public static void setHasExtStoragePermission(Context context, boolean hasExtStoragePermission) {
		AppPreferences.hasExtStoragePermission = hasExtStoragePermission;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("hasExtStoragePermission", hasExtStoragePermission);
    	editor.commit();
	}

	public static float getVariablePlaybackSpeed() {
		return variablePlaybackSpeed;
	}

	/**
	 * Saves as a float under "variablePlaybackSpeed", the same type that loadPreferences reads
	 * with its 1.0 default.
	 */
	public static void setVariablePlaybackSpeed(float variablePlaybackSpeed,
			Context context) {
		AppPreferences.variablePlaybackSpeed = variablePlaybackSpeed;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putFloat("variablePlaybackSpeed", variablePlaybackSpeed);
    	editor.commit();
	}

	public static boolean getKeepUsingApp() {
		return keepUsingApp;
	}

	/** True once loadPreferences has run in this process. */
	public static boolean isInitialized() {
		return initialized;
	}

	public static void setPlaybackActive(boolean playbackActive) {
		AppPreferences.playbackActive = playbackActive;
	}
	
}
