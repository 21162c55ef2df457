/*
 * Serializable per-feed record that SubscriptionManager reads from and writes to the pod table.
 * Each accessor either touches a field held here or forwards to the single FeedDetails created in
 * the constructor, so changes made through getDetails show up in this object's accessors. Several
 * setters take int codes, while the matching getters return enums supplied by FeedDetails. reset
 * acts only on the FeedDetails part and leaves title, url, image path and last position as they
 * were.
 */
package msa.apps.podcastplayer.model;

import java.io.Serializable;

/**
 * Most fields are views onto FeedDetails under different names. title, url, imagePath and
 * selectedIndex live here.
 */
public class Subscription implements Serializable {
	private String title;
	private String url;
	private String imagePath;
	/**
	 * -1 stands for no stored position, and only setLastPosition changes it.
	 */
	private int selectedIndex=-1;
	private FeedDetails details;

	public FeedDetails getDetails() {
		return details;
	}

	public Subscription() {
		details = new FeedDetails();
	}
	public void reset(){
		details.reset();
	}
 
	public boolean isAutoDownload() {
		return details.isAutoDownload();
	}
	public void setAutoDownload(boolean autoDownload) {
		details.setAutoDownload(autoDownload);
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The description is kept in the filter text, which subscribeFeed fills with the category
	 * entry's image URL.
	 */
	public String getDescription() {
		return details.getFilterText();
	}
	public void setDescription(String description) {
		details.setFilterText(description);
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * The time set here goes to the created time, while getLastUpdate reads the sync time written
	 * by setLastChecked, so these two methods do not round-trip.
	 */
	public void setLastUpdate(long lastUpdate ) {
		details.setCreatedTime( lastUpdate );
	}
	public String getLink() {
		return details.getCreatedDateText();
	}
	public long getLastUpdate() {
		return details.getLastSyncTime();
	}
	
	public void setLastChecked(long lastChecked) {
		details.setLastSyncTime(lastChecked);
	}
	

	public int getItemCount() {
		return details.getViewMode();
	}
	public void setItemCount(int itemCount) {
		details.setViewMode(itemCount);
	}
	public TriStateSetting getSetting() {
		return details.getThemeMode();
	}
	public void setSetting(int setting) {
		details.setThemeMode(setting);
	}
	public RefreshInterval getRefreshInterval() {
		return details.getListStyle();
	}
	public void setRefreshInterval(int refreshInterval) {
		details.setListStyle(refreshInterval);
	}
	public int getSortCount() {
		return details.getSortIndex();
	}
	public void setSortCount(int sortCount) {
		details.setSortIndex(sortCount);
	}
	public String getAuthor() {
		return details.getCustomName();
	}
	public void setAuthor(String author) {
		details.setCustomName(author);
	}
	
	public DisplayLimit getItemLimit() {
		return details.getDisplayLimit();
	}
	public void setItemLimit(int itemLimit) {
		details.setDisplayLimit(itemLimit);
	}
	
	
	public SortOrder getSortOrder() {
		return details.getEpisodeOrder();
	}
	/**
	 * Unlike the other int setters, this one converts first through SortOrder.fromValue, so any
	 * code other than 1 is stored as NEWEST_FIRST.
	 */
	public void setSortOrder(int sortOrder) {
		this.setSortOrderValue( SortOrder.fromValue(sortOrder) );
	}
	public void setSortOrderValue(SortOrder sortOrder) {
		details.setEpisodeOrder(sortOrder);
	}
	

	public EpisodeLimit getEpisodeLimit() {
		return details.getDateStyle();
	}
	public void setEpisodeLimit(int episodeLimit) {
		details.setDateStyle(episodeLimit);
	}
	
	
	
	/**
	 * The feed type is held as a plain int in the page-size slot rather than as a FeedType.
	 */
	public int getFeedType() {
		return details.getPageSize();
	}
	public void setFeedType(int feedType) {
		details.setPageSize(feedType);
	}
	public long getLastRefresh() {
		return details.getLastRefreshTime();
	}
	public void setLastRefreshTime(long lastRefresh) {
		details.setLastRefreshTime(lastRefresh);
	}
	public int getLastPosition() {
		return selectedIndex;
	}
	public void setLastPosition(int position) {
		this.selectedIndex = position;
	}
	
	/**
	 * The unread count shares the retry-count slot of FeedDetails.
	 */
	public int getUnread() {
		return details.getRetryCount();
	}
	public void setUnread(int unread) {
		details.setRetryCount(unread);
	}

}
