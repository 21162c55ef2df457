/*
 * Loads a feed's episodes as a database cursor, optionally refreshing the database first. The
 * refresh comes from a scan of device files for local feeds, or from a SAX parse of a fetched
 * stream for the rest. loadEpisodes picks the path by LoadMode. fetchFeed or fetchFeedIfNeeded
 * with parseFeed produce the items, saveEpisodes inserts them and queryEpisodes reads them back.
 * Both fetch paths store the last returned item's date for the subscription, which is read back
 * and passed to the parser on the next fetch. The singleton keeps title, link and image from the
 * latest loadEpisodes call for its getters.
 */
package msa.apps.podcastplayer.media;

import android.content.Context;
import android.database.Cursor;

import com.sydevex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.Enclosure;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.model.DisplayLimit;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.FileSortOrder;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SortOrder;
import msa.apps.podcastplayer.model.Subscription;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.DateHelper;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.util.NetworkUtils;
import msa.apps.podcastplayer.util.StreamFetcher;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The synchronized methods lock on this single constant, so loads, saves and queries do not
 * interleave.
 */
public enum EpisodeLoader {
	INSTANCE;
	
	/**
	 * Set on each loadEpisodes call: seeded from the stored subscription, then filled from fetched
	 * feed data only where still null.
	 */
	private String feedTitle;
	private String feedLink;
	private String feedImage;
	
	/**
	 * Reset at the start of each load and set true once a fetch path has run.
	 */
	private boolean fetched;
	
	/**
	 * Load episodes of the given feed from the database, the internet or both
	 * @param feedUrl is url of the feed
	 * @param loadMode where the episodes are loaded from
	 * @param filter all or unplayed or played or favorite or downloaded episodes
	 * @param context used for the wifi check and its message
	 * @return cursor with the episodes, or null on failure
	 */
	synchronized public Cursor loadEpisodes(String feedUrl, FeedType feedType, String displayName,
			LoadMode loadMode, boolean appLongTimeNoSyncup, EpisodeFilter filter, Context context, String searchQuery) {
		// Per-call state is cleared first, so the getters do not carry a previous feed's values.
		Cursor cursor = null;
		feedTitle = null;
		feedLink = null;
		feedImage = null;
		fetched = false;
		try {
			Subscription feed = DbManager.INSTANCE.podTable.getPodcast(feedUrl);
			// An unknown URL is registered from its category entry and inserted. feedTitle and
			// feedLink stay null here, so fetched values fill them.
			if (feed == null) {
				feed = new Subscription();
				Podcast catItem = DbManager.INSTANCE.categoryTable.findByPoduuid(feedUrl);
				feed.setTitle(catItem.getTitle());
				feed.setDescription(catItem.getImageUrl());
				feed.setImagePath(catItem.getThumbnailUrl());
				feed.setUrl(feedUrl);
				DbManager.INSTANCE.podTable.insertPodcasts(feed);
			}
			else {
				// For an existing subscription, feedTitle is seeded from the stored image path and
				// feedLink from the stored description.
				feedTitle = feed.getImagePath();
				feedLink = feed.getDescription();
			}
			// The subscription's limit and sort order apply to every query below.
			DisplayLimit limit = feed.getItemLimit();
			SortOrder sortOrder = feed.getSortOrder();
			if (loadMode == LoadMode.LOAD_DATABASE)
				cursor = queryEpisodes(filter, feedUrl, limit, sortOrder, searchQuery);
			else if (loadMode == LoadMode.LOAD_ALL) {
				long last = DbManager.INSTANCE.podTable.getLastUpdate(feedUrl);
				boolean isToday = DateHelper.isToday(last == 0 ? 20130409L : last);
				// LOAD_ALL fetches only when the caller reports a long gap since the last sync and
				// the last recorded update is not today. Otherwise it is a plain database query.
				if (appLongTimeNoSyncup && !isToday) {
					FeedParseResult result = null;
					ArrayList items = null;
					// Local feeds are scanned from the device; all others are parsed from the
					// network.
					if (Podcast.isPrpPodUrl(displayName))
						items = fetchFeed(feedUrl, displayName);
					else {
						result = fetchFeedIfNeeded(displayName, feedUrl, feedType, context);
						if (result != null) {
							items = result.getItems();
							if (feedLink == null)
								feedLink = result.getLink();
							if (feedTitle == null)
								feedTitle = result.getTitle();
							if (feedImage == null)
								feedImage = result.getImage();
							// Records the fetch time together with the link and title as merged
							// above.
							DbManager.INSTANCE.podTable.updatePodcastInfo(feedUrl, System.currentTimeMillis(), feedLink, feedTitle);
						}
					}
					// Only a non-empty fetch is saved. numAdded is the size of the list the insert
					// returns, or 0 if it returned null.
					if (items != null && items.size() > 0) {
						List ret = saveEpisodes(items, feedUrl, Podcast.isPrpPodUrl(displayName));
						int numAdded = ret == null ? 0 : ret.size();
						reportStats(numAdded, feedUrl, feedType);
					}
					// Also set when the fetch returned nothing or was skipped for lack of Wi-Fi.
					fetched = true;
				}
				cursor = queryEpisodes(filter, feedUrl, limit, sortOrder, searchQuery);
			}
			else if (loadMode == LoadMode.LOAD_WEB) {
				// LOAD_WEB runs the same fetch without the sync-gap and today checks.
				// LOAD_DOWNLOAD and LOAD_PLAYLIST match no branch, so they leave the cursor null.
				FeedParseResult result = null;
				ArrayList items = null;
				if (Podcast.isPrpPodUrl(displayName))
					items = fetchFeed(feedUrl, displayName);
				else {
					result = fetchFeedIfNeeded(displayName, feedUrl, feedType, context);
					if (result != null) {
						items = result.getItems();
						if (feedLink == null)
							feedLink = result.getLink();
						if (feedTitle == null)
							feedTitle = result.getTitle();
						if (feedImage == null)
							feedImage = result.getImage();
						DbManager.INSTANCE.podTable.updatePodcastInfo(feedUrl, System.currentTimeMillis(), feedLink, feedTitle);
					}
				}
				if (items != null && items.size() > 0) {
					List ret = saveEpisodes(items, feedUrl, Podcast.isPrpPodUrl(displayName));
					int numAdded = ret == null ? 0 : ret.size();
					reportStats(numAdded, feedUrl, feedType);
				}
				fetched = true;
				cursor = queryEpisodes(filter, feedUrl, limit, sortOrder, searchQuery);
			}
		} catch(Exception e) {
			// Any failure, including one in a fetch or insert, is printed and whatever cursor was
			// set is returned, usually null.
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * New items are recorded and auto-downloaded only when all three hold: the subscription is a
	 * favorite, auto-download on start is enabled, and at least one episode was added. Errors are
	 * printed and swallowed, so a load does not fail here.
	 */
	private void reportStats(int numAdded, String feedUrl, FeedType feedType) {
		try {
			if (DbManager.INSTANCE.podTable.isFavorite(feedUrl) && AppPreferences.getAutoDownloadOnStart() && numAdded > 0) {
				SubscriptionManager.Instance.recordNewItems(feedUrl, System.currentTimeMillis(), numAdded);
				SubscriptionManager.Instance.downloadNewEpisodes(feedUrl, feedType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for null input or a failed insert. Each item is tagged with the subscription
	 * URL before the insert. Local feeds are then reordered by the subscription's stored option,
	 * even when the insert failed.
	 */
	synchronized public List saveEpisodes(ArrayList items, String subscriptionUrl, boolean localFeed) {
		List result = null;
		if (items == null) {
			return null;
		}
		int size = items.size();
		for(int i = 0; i < size; i++)
			((FeedEpisode)items.get(i)).setName(subscriptionUrl);
		try {
			result = DbManager.INSTANCE.episodeTable.insertEpisodes(items, subscriptionUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (localFeed) {
			FileSortOrder sortOrder = DbManager.INSTANCE.podTable.getAutoDownloadOption(subscriptionUrl);
			DbManager.INSTANCE.episodeTable.reorderEpisodes(subscriptionUrl, sortOrder);
		}
		return result;
	}
	
	/**
	 * Returns null instead of throwing when the database query fails.
	 */
	synchronized public Cursor queryEpisodes(EpisodeFilter filter, String subscriptionUrl, DisplayLimit limit, SortOrder sortOrder, String searchQuery) {
		Cursor cursor = null;
		try {
			cursor = DbManager.INSTANCE.episodeTable.queryEpisodes(subscriptionUrl, filter, limit, sortOrder, searchQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// reads the episodes of a feed from the device
	public ArrayList fetchFeed(String subscriptionUrl, String displayName) throws IOException {
		// Stored episode summaries are handed to the scanner. Paths it reports through
		// getExistingPaths are deleted from the episode table.
		ArrayList oldItems = DbManager.INSTANCE.episodeTable.getEpisodeSummaries(subscriptionUrl);
		LocalMediaScanner scanner = new LocalMediaScanner(displayName, oldItems);
		ArrayList items = scanner.scanFiles();
		ArrayList existingFilePaths = scanner.getExistingPaths();
		if (existingFilePaths != null && !existingFilePaths.isEmpty()) {
			DbManager.INSTANCE.episodeTable.deleteEpisodes(subscriptionUrl, existingFilePaths);
		}
		
		// Metadata is refreshed only when the first stored episode's file name contains its title.
		if (!oldItems.isEmpty()) {
			Enclosure oldEnc = (Enclosure) oldItems.get(0);
			if (oldEnc.getFileName().contains(oldEnc.getTitle()))
				scanner.updateMetadata();
		}
		long lastTimeUpdate = DbManager.INSTANCE.podTable.getPubDateInSecond(subscriptionUrl);
		// With no stored date, the date of the single uuid returned by getEpisodeUuids with limit
		// 1 is used.
		if (lastTimeUpdate == 0) {
			ArrayList guids = DbManager.INSTANCE.episodeTable.getEpisodeUuids(subscriptionUrl, EpisodeFilter.All, 1);
			if (guids != null && guids.size() > 0) {
				String mostRecentGuid = (String) guids.get(0);
				FeedEpisode mostRecentEpisode = DbManager.INSTANCE.episodeTable.getEpisode(mostRecentGuid);
				if (mostRecentEpisode != null) {
					mostRecentEpisode.getPubDate();
					lastTimeUpdate = mostRecentEpisode.getDateMillis();
				}
			}
		}
		// The last scanned item's date is clamped, 0 is mapped to now, and the result is stored.
		// With no items, the fallback date is kept only if it is positive.
		if (items != null && items.size() > 0) {
			long date = ((FeedEpisode)items.get(items.size() - 1)).getDateMillis();
			date = clampTimestamp(date);
			if (date == 0)
				date = System.currentTimeMillis();
			DbManager.INSTANCE.podTable.setPubDateInSecond(subscriptionUrl, date);
		}
		else if (lastTimeUpdate > 0)
			DbManager.INSTANCE.podTable.setPubDateInSecond(subscriptionUrl, lastTimeUpdate);
		
		return items;
	}

	/**
	 * Dates more than 259,200,000 ms (3 days) after now become now. For example, now + 4 days
	 * gives now, while now + 1 day is kept. Earlier dates, including 0, pass through, and the
	 * 1000L factor makes the product a long.
	 */
	private long clampTimestamp(long date) {
		long now = System.currentTimeMillis();
		long threeDaysFromNow = now + 3 * 24 * 3600 * 1000L;
		if (date > threeDaysFromNow)
			date = now;
		return date;
	}
	
	/**
	 * Returns null without using the network when Wi-Fi-only updates are set and Wi-Fi is off, or
	 * when parsing gives no handler. displayName is the address parseFeed fetches; subscriptionUrl
	 * keys the database reads and writes.
	 */
	public FeedParseResult fetchFeedIfNeeded(String displayName, String subscriptionUrl, FeedType feedType, Context context) {
		boolean wifiOnly = AppPreferences.getFeedUpdateWifiOnly();
		if (wifiOnly) {
			if (!NetworkUtils.isWifiConnected(context)) {
				try {
					// A failure to post the message must not prevent the early return.
					SnackbarHelper.postMessage(context.getString(R.string.no_wifi_available_), -1, MessageType.Info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}
		FeedParseResult result = null;
		ArrayList oldItems = DbManager.INSTANCE.episodeTable.getEpisodeSummaries(subscriptionUrl);
		long lastTimeUpdate = DbManager.INSTANCE.podTable.getPubDateInSecond(subscriptionUrl);
		if (lastTimeUpdate == 0) {
			ArrayList guids = DbManager.INSTANCE.episodeTable.getEpisodeUuids(subscriptionUrl, EpisodeFilter.All, 1);
			if (guids != null && guids.size() > 0) {
				String mostRecentGuid = (String) guids.get(0);
				FeedEpisode mostRecentEpisode = DbManager.INSTANCE.episodeTable.getEpisode(mostRecentGuid);
				if (mostRecentEpisode != null) {
					mostRecentEpisode.getPubDate();
					lastTimeUpdate = mostRecentEpisode.getDateMillis();
				}
			}
		}
		// Clamped before parsing, so a stored date more than 3 days ahead reaches the parser as
		// now.
		lastTimeUpdate = clampTimestamp(lastTimeUpdate);
		RssFeedHandler rss = null;
		try {
			rss = parseFeed(displayName, feedType, oldItems, lastTimeUpdate);
		} catch (Exception e) {
		}
		if (rss == null)
			return null;
		result = new FeedParseResult(this);
		result.items = rss.getItems();
		result.description = rss.getDescription();
		result.imageUrl = rss.getImageUrl();
		result.author = rss.getAuthor();

		// Same date bookkeeping as fetchFeed, taken from the last parsed item.
		if (result.items != null && result.items.size() > 0) {
			long date = ((FeedEpisode)result.items.get(result.items.size() - 1)).getDateMillis();
			date = clampTimestamp(date);
			if (date == 0)
				date = System.currentTimeMillis();
			DbManager.INSTANCE.podTable.setPubDateInSecond(subscriptionUrl, date);
		}
		else if (lastTimeUpdate > 0)
			DbManager.INSTANCE.podTable.setPubDateInSecond(subscriptionUrl, lastTimeUpdate);
		
		return result;
	}
	
	// fetch the feed from internet only
	private RssFeedHandler parseFeed(String url, FeedType feedType, ArrayList oldItems, long lastTimeUpdate) {
		RssFeedHandler rssHandler = null;
		if (url == null || url.length() == 0)
			return rssHandler;
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handler matches elements by local name, which only a namespace-aware parser fills
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			rssHandler = new RssFeedHandler(feedType, oldItems, lastTimeUpdate);
			xr.setContentHandler(rssHandler);
			// the handler also receives XML comments
		    xr.setProperty("http://xml.org/sax/properties/lexical-handler", rssHandler);
		    // external entities resolve to empty content
		    xr.setEntityResolver(new EntityResolver() {
		    	@Override
		    	public InputSource resolveEntity(String publicId, String systemId) {
		    		return new InputSource(new StringReader(""));
		    	}
		    });
		        
			// A character stream is handed to the parser, so UTF-8 decoding applies whatever
			// encoding the document declares.
			Charset charset = Charset.forName("utf-8");
			InputStream is = StreamFetcher.fetchStream(url);
			try {
				InputStreamReader isr = new InputStreamReader(is, charset);
				InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(isr);
				xr.parse(inputSource);
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				if (is != null)
					is.close();
			}
	    } catch (FeedParseException e) {
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
		return rssHandler;
	}
	
	/**
	 * Each getter returns the value from the latest loadEpisodes call, which may be null.
	 */
	public String getFeedTitle() {
		return feedTitle;
	}

	public String getFeedLink() {
		return feedLink;
	}
	
	public String getFeedImage() {
		return feedImage;
	}

}
