/*
 * Manages subscriptions and feed refreshes against the pod, category and episode tables of
 * DbManager. Subscribing writes a pod row and caches its FeedDetails; unsubscribing deletes or
 * resets rows and drops the cache entry. refresh applies the Wi-Fi and once-per-day rules and
 * saves the sync time. It then calls refreshFeeds, which picks eligible podcasts from a category
 * cursor and, for each one, fetches and saves episodes, records new counts and queues downloads.
 * Progress goes to an optional listener and to one notification.
 */
package msa.apps.podcastplayer.model;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.feed.EpisodeAge;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.media.EpisodeLoader;
import msa.apps.podcastplayer.media.FeedParseResult;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.DateHelper;
import msa.apps.podcastplayer.util.NetworkUtils;

/**
 * Single-instance enum holding refresh state shared by all callers. feedCache maps feed URL to
 * FeedDetails and is replaced wholesale by loadFeeds and queryFeeds.
 */
public enum SubscriptionManager {
	Instance;
	/**
	 * Derived from a fixed string's hash, so each progress update in refreshFeeds replaces the
	 * same notification and the final cancel removes it.
	 */
	static final int NOTIFICATION_ID = "PodcastCategoryManager".hashCode();
	private static HashMap feedCache = new HashMap();
	/**
	 * Caps how many unplayed episodes one feed queues per call: 35 new episodes queue 20, while 4
	 * queue 4.
	 */
	public final int maxNewItems = 20;
	/**
	 * Polled by refreshFeeds before each podcast in both passes; refresh resets it to false before
	 * its once-per-day check.
	 */
	private boolean cancelled = false;
	private boolean refreshing = false;
	private ProgressListener listener = null;
	/**
	 * Holds Pair entries of podcast title and new episode title, filled by refreshFeeds and
	 * cleared at the start of each refresh call.
	 */
	private final Collection updatedItems = new LinkedList();
	
	
	SubscriptionManager(){
		
	}
	
	public FeedDetails getFeedDetails( String feedUrl ){
		return (FeedDetails)feedCache.get(feedUrl);
	}
	
	/**
	 * A non-negative count is added to the stored new count, so 2 stored plus 3 found writes 5; a
	 * negative count skips the lookup and is written unchanged.
	 */
	public void recordNewItems(String feedUrl, long time, int itemsCount ) {
		if( itemsCount > -1 ) 
			itemsCount += DbManager.INSTANCE.podTable.getNewCountAdded(feedUrl);
		DbManager.INSTANCE.podTable.updateNewCountAndLastUpdate(feedUrl, time, itemsCount);
		
	}
	public void markFeedUpdated( String feedUrl ){
		DbManager.INSTANCE.podTable.updateNewCountAndLastUpdate(feedUrl, System.currentTimeMillis(), 0);
	}
	
	public int getItemCount( String feedUrl ){
		return DbManager.INSTANCE.episodeTable.getUnplayedCountForPodcast(feedUrl);
	}
	
	/**
	 * Returns the pod table's favourite flag for the URL, and any exception from the lookup yields
	 * false.
	 */
	public boolean isCached(String feedUrl) {
		boolean result=false;
		try{
			result =DbManager.INSTANCE.podTable.isFavorite(feedUrl);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 
	 * @param context
	 * @param feedUrl
	 * @return true if feed become subscribed
	 */
	public boolean toggleSubscription(Context context, String feedUrl ){
		// Returns the new state: a feed found here is removed and dropped from the cache;
		// otherwise subscribeFeed writes its row and caches it.
		boolean isCached = isCached(feedUrl);
		if( isCached ){
			removeSubscription(context,  feedUrl );
			feedCache.remove(feedUrl);
		} else {
			subscribeFeed( feedUrl, false );
		}
		return !isCached;		
	}
	/**
	 * Subscribing here only sets the favourite flag, without the row update and cache entry that
	 * subscribeFeed makes. A null URL is ignored, and any table exception is printed.
	 */
	public void setSubscribed(Context context, String feedUrl,
			boolean result) {
		
		if( feedUrl != null ){
			if( result && isCached(feedUrl) )
				return; //already subscribed
			
			try {
				if( result ) {
					DbManager.INSTANCE.podTable.setFavorite(feedUrl, result);
				} else {
					removeSubscription(context, feedUrl );
					feedCache.remove(feedUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Subscribed category entries are unmarked and their pod row deleted, and radio pod rows are
	 * deleted. Other feeds keep their row, with settings reset through deleteFeed.
	 */
	private void removeSubscription( Context context, String feedUrl){
		if( hasNewEpisodes(feedUrl) ){
			unmarkFeed(feedUrl);
			DbManager.INSTANCE.podTable.deletePodcast(feedUrl);
		}else {
			Podcast podcast = DbManager.INSTANCE.categoryTable.findByPoduuid(feedUrl);
			if( podcast != null && podcast.isRadio() )
				DbManager.INSTANCE.podTable.deletePodcast(feedUrl);
			else
				deleteFeed(context, feedUrl);
		}
	}
	/**
	 * Despite the name, this reports the category entry's subscribed flag; it is false for a null
	 * URL or when no entry exists.
	 */
	private boolean hasNewEpisodes( String feedUrl ){
		boolean result = false;
		if( feedUrl != null ){
			Podcast podcast = DbManager.INSTANCE.categoryTable.findByPoduuid(feedUrl);
			if( podcast != null )
				result = podcast.isSubscribed();
		}
		return result;
	}

	private void unmarkFeed(String feedUrl) {
		if( feedUrl != null ){
			DbManager.INSTANCE.categoryTable.unmarkSubscribed(feedUrl);
		}
	}

	/**
	 * Resets and saves this feed's stored settings. It then asks the pod table to delete episodes
	 * of unsubscribed podcasts, passing the now-playing id (null if preferences failed to load),
	 * and resets and saves every podcast whose ids come back.
	 */
	private void deleteFeed(Context ctx, String feedUrl) {
		if( feedUrl != null ){
			Subscription sub = DbManager.INSTANCE.podTable.getPodcast(feedUrl);
			if( sub != null ){
				sub.reset();
				DbManager.INSTANCE.podTable.updatePodcasts(sub);
			}
			try{
				PlayerPreferences prefs = PlayerPreferences.load(ctx);
				String nowPlaying=null;
				if(prefs!=null)
					nowPlaying = prefs.getNowPlayingUuid();
				Collection favs = DbManager.INSTANCE.podTable.deleteEpisodesOfUnsubscribedPodcasts(nowPlaying);
				Collection filtered = DbManager.INSTANCE.podTable.getPodcastsByUuids(favs);
				Iterator iter = filtered.iterator();
				Subscription m;
				while( iter.hasNext() ) {
					m = (Subscription)iter.next();
					m.reset();
				}
				DbManager.INSTANCE.podTable.updatePodcasts((Subscription[])filtered.toArray( new Subscription[ filtered.size()]));
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing for a null or already-favourite URL. An existing row takes the category entry's
	 * title and non-null image fields and has auto-download turned on. A missing row is built from
	 * the entry with the URL set. In both cases the row's FeedDetails is cached.
	 */
	public void subscribeFeed(String feedUrl , boolean removeEpisodes){
		if( feedUrl != null && !isCached(feedUrl) ){

			try{

				Subscription pref = DbManager.INSTANCE.podTable.getPodcast(feedUrl);
				if( pref != null ){
					Podcast podcast = DbManager.INSTANCE.categoryTable.findByPoduuid(feedUrl);
					// With no category entry, getTitle throws, the handler below prints the
					// exception, and the feed is neither saved nor cached.
					pref.setTitle(podcast.getTitle());

					if(podcast.getImageUrl() != null)
						pref.setDescription(podcast.getImageUrl());
					if(podcast.getThumbnailUrl()!=null) 
						pref.setImagePath(podcast.getThumbnailUrl());

					pref.setAutoDownload(true);
					DbManager.INSTANCE.podTable.updatePodcasts(pref);
				}else {
					pref = new Subscription();
					Podcast podcast = DbManager.INSTANCE.categoryTable.findByPoduuid(feedUrl);
					pref.setTitle(podcast.getTitle());

					pref.setDescription(podcast.getImageUrl());
					pref.setImagePath(podcast.getThumbnailUrl());
					pref.setAutoDownload(true);
					pref.setUrl(feedUrl);
					DbManager.INSTANCE.podTable.insertPodcasts(pref);
				}

				feedCache.put(feedUrl, pref.getDetails() );
			} catch(Exception ex) {
				ex.printStackTrace();
			}	
		}
	}

	/**
	 * A failed category query still returns null after the cache reload, and the caller owns the
	 * returned cursor.
	 */
	public synchronized Cursor loadFeeds(FeedType feedType) {
		Cursor cursor = null;
		try {
			cursor = DbManager.INSTANCE.categoryTable.queryByType(feedType);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		//must reload the feed cache
		feedCache = DbManager.INSTANCE.podTable.getPodcastUpdateInfoMap();
		return cursor;
	}

	/**
	 * Falls back from the feed's own timer to the app setting, and then to EVERY_THREE_HOUR,
	 * whenever the value so far is SYSTEM_DEFAULT.
	 */
	private RefreshInterval getFeedRefreshInterval( String feedUrl ){
		RefreshInterval result = DbManager.INSTANCE.podTable.getFeedUpdateTimer(feedUrl);
		if( result == RefreshInterval.SYSTEM_DEFAULT ){
			result = AppPreferences.getFeedUpdateInterval();
			if( result == RefreshInterval.SYSTEM_DEFAULT ){
				result = RefreshInterval.EVERY_THREE_HOUR;
			}
		}
		return result;
	}
	/**
	 * When any feed uses the default, the app setting replaces the pod table's minimum if it has
	 * fewer hours, so a minimum of EVERY_DAY (24) with a setting of EVERY_HOUR (1) gives
	 * EVERY_HOUR. SYSTEM_DEFAULT, at 24001 hours, survives only if nothing shorter exists, and it
	 * then becomes EVERY_THREE_HOUR.
	 */
	public RefreshInterval getGlobalRefreshInterval(){
		RefreshInterval refreshInterval = DbManager.INSTANCE.podTable.getMinFeedUpdateTimer();
		if( DbManager.INSTANCE.podTable.hasSystemDefaultUpdateTimer() ){
			RefreshInterval globalRefresh = AppPreferences.getFeedUpdateInterval();
			//choose the more frequent value
			refreshInterval = globalRefresh.getHours() < refreshInterval.getHours() ? globalRefresh : refreshInterval;
		}
		if( refreshInterval == RefreshInterval.SYSTEM_DEFAULT)
			refreshInterval = RefreshInterval.EVERY_THREE_HOUR;
		return refreshInterval;
	}

	public synchronized Cursor queryFeeds(FeedType feedType, String query) {
		Cursor cursor = null;
		try {
			cursor = DbManager.INSTANCE.categoryTable.queryByGenre(feedType, query);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		//must reload the feed cache
		feedCache = DbManager.INSTANCE.podTable.getPodcastUpdateInfoMap();
		return cursor;
	}
	
	/**
	 * Runs only for PODCAST feeds whose media URL fails Podcast.isPrpPodUrl, and only when the
	 * feed's auto-download mode is not OFF; a SYSTEM_DEFAULT mode is resolved from the
	 * download-on-start preference.
	 */
	public synchronized void downloadNewEpisodes(String feedUrl, FeedType feedType ) {
		
		if( feedType.isPodcast()  ){ //only download for podcast feed type
			try{
				// A missing category entry throws here and the catch below prints the exception,
				// so nothing is queued.
				boolean isVirtualPodcast =Podcast.isPrpPodUrl( DbManager.INSTANCE.categoryTable.findByPoduuid(feedUrl).getMediaUrl()) ;
				if(	feedUrl != null && !isVirtualPodcast){
					TriStateSetting autoDownload = DbManager.INSTANCE.podTable.getAutoDownloadMode(feedUrl);
					if( autoDownload == TriStateSetting.SYSTEM_DEFAULT ){
						autoDownload = AppPreferences.getAutoDownloadOnStart() ? TriStateSetting.ON : TriStateSetting.OFF;
					}
					if(autoDownload != TriStateSetting.OFF ) {
						int unreadCount = DbManager.INSTANCE.podTable.getNewCountAdded(feedUrl);
						if( unreadCount > 0 ){
							int max = unreadCount<=maxNewItems? unreadCount : maxNewItems;
							String[] selectedIds = DbManager.INSTANCE.episodeTable.getUnplayedUuids( feedUrl, max );
							// The feed's episodes are marked OLD before the selected ids are
							// queued, whether or not any id came back.
							DbManager.INSTANCE.episodeTable.updateMostRecent(feedUrl, EpisodeAge.OLD.getCode());
							if( selectedIds !=null && selectedIds.length > 0){
								DownloadManager.INSTANCE.addDownloads(selectedIds);	
							}
						}
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Works in two passes. The first walks the category cursor and collects podcasts eligible for
	 * this trigger. The second, after the cursor is closed, fetches and saves each podcast,
	 * updates the notification and listener, and queues downloads.
	 */
	private synchronized void refreshFeeds(Context context, long timeNow, RefreshInterval globalRefreshInterval, RefreshTrigger trigger) {
		Cursor cursor = null;
		try  {
			cursor = DbManager.INSTANCE.categoryTable.queryPodcasts();
			if( cursor == null ) {
				return;
			}
			if( cursor.getCount()==0) {
				return;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		ArrayList<Podcast> feedUrls=new ArrayList<Podcast>();
		if (cursor.moveToFirst()) {
			do {
				Podcast podcast = DbManager.INSTANCE.categoryTable.readCategory(cursor);

				if(isCancelled()) {
					break;
				}
				String feedUrl = podcast.getFeedUrl();
				String mediaUrl = podcast.getMediaUrl();
				boolean isVirtualPodcast = podcast.isPrpPodcast();
				// A feed URL is required, and Prp podcasts, whether marked by flag or by media
				// URL, are included only for REFRESH_CLICK.
				if( feedUrl != null  && 
						((!isVirtualPodcast && !Podcast.isPrpPodUrl(mediaUrl)) || trigger == RefreshTrigger.REFRESH_CLICK ) ){
					if( mediaUrl != null && podcast.getType() != FeedType.RADIO ){

						//this is call from background service so check if feed refresh interval has expired
						if( trigger == RefreshTrigger.FEED_UPDATE_SERVICE ){
							RefreshInterval customRefreshInterval = getFeedRefreshInterval(feedUrl);
							if( customRefreshInterval == RefreshInterval.NO_AUTO_CHECK || 
									customRefreshInterval == RefreshInterval.MANUALLY  )
								continue;
							// For the service, the stored value is a run counter. A feed on
							// EVERY_DAY (24) with a global EVERY_THREE_HOUR (3) gets a threshold
							// of 24/3=8, so counts 1 to 7 only increment and skip. The run that
							// finds 8 refreshes the feed and resets the counter to 1.
							int count = DbManager.INSTANCE.podTable.getFeedLastUpdateTime(feedUrl);
							if( count < customRefreshInterval.getHours()/ globalRefreshInterval.getHours() ){
								DbManager.INSTANCE.podTable.setFeedLastUpdateTime(feedUrl, count+1);
								continue;
							}
							DbManager.INSTANCE.podTable.setFeedLastUpdateTime(feedUrl, 1);
						} else {
							// Outside the service, NO_AUTO_CHECK feeds are always skipped and
							// MANUALLY feeds are skipped only on ON_START_REFRESH, so a refresh
							// click fetches them.
							RefreshInterval customRefreshInterval = getFeedRefreshInterval(feedUrl);
							if( customRefreshInterval == RefreshInterval.NO_AUTO_CHECK || 
									( 
											( customRefreshInterval == RefreshInterval.MANUALLY ) 
											&&  
											( trigger == RefreshTrigger.ON_START_REFRESH )
									) )
								continue;
							
						}
						feedUrls.add(podcast);
					}
				}

			} while(cursor.moveToNext());
		}
		cursor.close();
		//start checking for new episodes
		int counter=0;
		int max = feedUrls.size();
		for( Podcast podcast: feedUrls ){
			++counter;
			if(isCancelled())
				break;
			String feedUrl = podcast.getFeedUrl();
			String  mediaUrl = podcast.getMediaUrl();
			try {
				if( listener !=null )
					listener.onProgress(counter, max, podcast.getTitle() );
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			try {
				Notification notification = buildNotification(context,String.format("%s %d/%d: %s", context.getString(R.string.updating), counter, max, podcast.getTitle() ));
				nManager.notify(NOTIFICATION_ID, notification );
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				// Folder podcasts are scanned from the device, as EpisodeLoader does.
				boolean localFeed = Podcast.isPrpPodUrl(mediaUrl);
				// Prp URLs skip the remote fetch and are read by fetchFeed instead. A null remote
				// result leaves episodes null, so only the last-update time is written.
				FeedParseResult feedParseResult = localFeed ? null : EpisodeLoader.INSTANCE.fetchFeedIfNeeded( mediaUrl, feedUrl, podcast.getType(), context );
				ArrayList<FeedEpisode> episodes = null;
				if( feedParseResult != null )
					episodes =  feedParseResult.getEpisodes();
				else if( localFeed )
					episodes = EpisodeLoader.INSTANCE.fetchFeed(feedUrl, mediaUrl);
				if( episodes != null && episodes.size() > 0 ){
					List<FeedEpisode> newEpisodes = EpisodeLoader.INSTANCE.saveEpisodes( episodes, feedUrl, localFeed);
					int episodeCount = 0;
					if( newEpisodes != null)
						episodeCount = newEpisodes.size();
					// recordNewItems adds episodeCount to the stored new count, which
					// downloadNewEpisodes reads later in this same iteration.
					recordNewItems(podcast.getFeedUrl(), timeNow, episodeCount); 
					if( newEpisodes!=null){
						for( FeedEpisode episode : newEpisodes ){
							updatedItems.add(new Pair<String, String>(podcast.getTitle(), episode.getTitle()));
						}
					}
				} else {
					DbManager.INSTANCE.podTable.setLastUpdate(feedUrl, timeNow);
				}
				// The image path and accepted date are filled only while no accepted date is
				// stored and a remote parse result exists. For an uncached feed, getFeedDetails
				// returns null and the throw comes after the table update.
				String acceptedDate = DbManager.INSTANCE.podTable.getAcceptedDate(feedUrl);
				if( acceptedDate == null || acceptedDate.isEmpty() ) {
					if( feedParseResult != null){
						String acceptedDate2 = feedParseResult.getAcceptedDate();
						String imagePath = feedParseResult.getImagePath();
						DbManager.INSTANCE.podTable.updatePodcastInfo(feedUrl, System.currentTimeMillis(), imagePath,  acceptedDate2);
						//update cache
						getFeedDetails(feedUrl).setFilterText(imagePath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				//downloads newly added episodes based on user settings
				downloadNewEpisodes(podcast.getFeedUrl(), podcast.getType() );
			} catch(Exception ex)  {
				ex.printStackTrace();
			}
		}
		nManager.cancel(NOTIFICATION_ID);
	}
	
	//**************************  Listener ****************************
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Sends the listener status codes with max -1: -4 when the Wi-Fi-only setting is on and Wi-Fi
	 * is off, -3 when an on-start refresh already ran today, -1 before refreshFeeds and -2 after
	 * it. Returns true once refreshFeeds has been called, even if it threw.
	 */
	public boolean refresh( Context context, RefreshTrigger trigger ){
		boolean result = false;
		updatedItems.clear();
		if( context == null )
			return result;
		if( AppPreferences.getFeedUpdateWifiOnly() && !NetworkUtils.isWifiConnected(context) ){
			try {
				if(listener != null)
					listener.onProgress(-4,-1,null);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
		refreshing = true;
		setCancelled(false);
		SharedPreferences shared=PreferenceManager.getDefaultSharedPreferences(context);
		long lastUpdate = shared.getLong("sync_time_long", 0);
		
		long timeNow=System.currentTimeMillis();
		
		
		// Only ON_START_REFRESH is limited to once a day, judged by the time saved by the last
		// refresh of any trigger; other triggers always proceed.
		if( RefreshTrigger.ON_START_REFRESH == trigger && DateHelper.isToday(lastUpdate)){			
			try {
				if(listener != null)
					listener.onProgress(-3,-1,null);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			refreshing = false;
			return result;
		}
		
		//save current time
		SharedPreferences.Editor editor = shared.edit();
		// The time is saved before refreshFeeds runs, so a run that throws or is cancelled still
		// counts as today's sync.
		editor.putLong("sync_time_long", timeNow);
		editor.commit();
		
		try {
			if(listener != null)
				listener.onProgress(-1,-1,null);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			result = true;
			refreshFeeds(context, timeNow, this.getGlobalRefreshInterval(), trigger );
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		try {
			if(listener != null)
				listener.onProgress(-2,-1,null);
		} catch(Exception ex) {

			ex.printStackTrace();
		}
		refreshing = false;
		return result;
	}
	public boolean isCancelled() {
		return cancelled;
	}
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isRefreshing() {
		return refreshing;
	}
	/**
	 * Returns the live collection, which the next refresh call clears.
	 */
	public Collection getUpdatedItems() {
		return updatedItems;
	}

	/**
	 * Runs until the preference flag is set. It collects favourite feed URLs (column 0) whose
	 * media URL (column 1) passes Podcast.isPrpPodUrl and hands them to setVirtualPodcast. The
	 * flag is set only when the cursor was obtained, so a failed query leaves the work for a later
	 * call.
	 */
	public void autoSubscribeNewFeeds(Context context) {
		if( !AppPreferences.getVirtualPodEpisodeTypeChecked() ){
			Cursor c=null;
			try {
				c = DbManager.INSTANCE.podTable.queryFavoritePodcastUrls(context);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			if( c!= null){
				ArrayList<String> list = new ArrayList<String>();
				if( c.moveToFirst() ){
					do{
						String feedUrl  = c.getString(0);
						String mediaUrl = c.getString(1);
						boolean isAudioStreamEpisode = Podcast.isPrpPodUrl(mediaUrl);
						if( isAudioStreamEpisode ){				
							list.add(feedUrl);
						}
					} while(c.moveToNext());
				}
				if( !list.isEmpty() ) {
					DbManager.INSTANCE.episodeTable.setVirtualPodcast(list);
				}
				AppPreferences.setVirtualPodEpisodeTypeChecked(context, true);
			}
			
		}
	}
	/**
	 * The accent colour and public visibility are applied only on Lollipop and later, and the tap
	 * intent carries the view-subscriptions action.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification buildNotification( Context ctx, String title ){			
		
		NotificationCompat.Builder	builder = new NotificationCompat.Builder(ctx);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(ctx.getResources().getColor(R.color.color_primary))
					.setVisibility(Notification.VISIBILITY_PUBLIC);
		}

		Notification notification = builder
				.setContentText(title)
				.setContentTitle(ctx.getResources().getString(R.string.check_feed_update))
				.setSmallIcon(R.drawable.rotation_refresh_wheel)
				.setContentIntent(buildPendingIntent("msa.app.action.view_subscriptions", 15926, ctx))
				.build();
		return notification;
	}
	/**
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, and
	 * CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity instead of stacking
	 * another.
	 */
	private PendingIntent buildPendingIntent( String action, int requestCode, Context ctx ){
		Intent intent = new Intent(ctx, SydeVexActivity.class);
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(ctx, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
