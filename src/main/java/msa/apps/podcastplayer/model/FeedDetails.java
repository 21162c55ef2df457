package msa.apps.podcastplayer.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import msa.apps.podcastplayer.util.TimeFormatter;

/**
 * Holds per-feed settings. Both time fields start at -1 and mean "not set" while at 0 or below.
 * The enum-backed settings are stored as enums but set from int codes.
 */
public class FeedDetails implements Serializable {
	/**
	 * One formatter is shared by every instance and uses the default locale's date-time style.
	 */
	private static DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();

	private boolean autoDownload;
	private long lastSyncTime = -1;
	private int viewMode;
	private int sortIndex;
	private long createdTime = -1;
	private TriStateSetting themeMode = TriStateSetting.SYSTEM_DEFAULT;
	private String customName;
	private String filterText;
	private RefreshInterval listStyle = RefreshInterval.SYSTEM_DEFAULT;
	private DisplayLimit displayLimit= DisplayLimit.DISPLAY_ALL;
	private SortOrder episodeOrder=SortOrder.NEWEST_FIRST;
	private EpisodeLimit dateStyle = EpisodeLimit.SYSTEM_DEFAULT;
	private int pageSize = 0;
	private long lastRefreshTime = 0;
	private int retryCount = 0;
	
	/**
	 * This clears only auto download, sync time, sort index, view mode, custom name, filter text
	 * and created time. Theme, list style, display limit, episode order, date style, page size,
	 * refresh time and retry count keep their values.
	 */
	public void reset() {
		this.autoDownload = false;
		this.setLastSyncTime(-1);
		this.setSortIndex(0);
		this.setViewMode(0);
		this.setCustomName(null);
		this.filterText=null;
		this.setCreatedTime(-1);
		
		
	}
	/**
	 * @return the autoDownload
	 */
	public boolean isAutoDownload() {
		return this.autoDownload;
	}
	/**
	 * @param autoDownload the autoDownload to set
	 */
	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}
	/**
	 * @return the lastSyncTime
	 */
	public long getLastSyncTime() {
		return this.lastSyncTime;
	}
	/**
	 * @param lastSyncTime the lastSyncTime to set
	 */
	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
	/**
	 * @return the viewMode
	 */
	public int getViewMode() {
		return this.viewMode;
	}
	/**
	 * @param viewMode the viewMode to set
	 */
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}
	/**
	 * @return the themeMode
	 */
	public TriStateSetting getThemeMode() {
		return this.themeMode;
	}
	/**
	 * @param themeMode the themeMode to set
	 */
	public void setThemeMode(int themeMode) {
		this.themeMode = TriStateSetting.fromValue(themeMode);;
	}
	public String getFilterText() {
		return this.filterText;
	}
	public void setFilterText(String filterText) {
		this.filterText=filterText;
	}
	/**
	 * @param listStyle the listStyle to set
	 */
	public void setListStyle(int listStyle) {
		this.listStyle =RefreshInterval.fromHours(listStyle)
				;
	}
	/**
	 * @return the listStyle
	 */
	public RefreshInterval getListStyle() {
		return this.listStyle;
	}
	/**
	 * @return the sortIndex
	 */
	public int getSortIndex() {
		return this.sortIndex;
	}
	/**
	 * @param sortIndex the sortIndex to set
	 */
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	/**
	 * @return the customName
	 */
	public String getCustomName() {
		return this.customName;
	}
	/**
	 * @param customName the customName to set
	 */
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	/**
	 * @return the displayLimit
	 */
	public DisplayLimit getDisplayLimit() {
		return this.displayLimit;
	}
	/**
	 * @param count the display limit count to set
	 */
	public void setDisplayLimit(int count) {
		// Takes an episode count (0, 10, 50 or 100), not an index. Any other value becomes
		// DISPLAY_ALL.
		this.displayLimit = DisplayLimit.fromCount(count);
	}
	/**
	 * @return the episodeOrder
	 */
	public SortOrder getEpisodeOrder() {
		return this.episodeOrder;
	}
	/**
	 * @param newSortOrder the episodeOrder to set
	 */
	public void setEpisodeOrder(SortOrder newSortOrder) {
		this.episodeOrder = newSortOrder;
	}
	
	/**
	 * @return the dateStyle
	 */
	public EpisodeLimit getDateStyle() {
		return this.dateStyle;
	}
	/**
	 * @param dateStyle the dateStyle to set
	 */
	public void setDateStyle(int dateStyle) {
		this.dateStyle = EpisodeLimit.fromValue(dateStyle);;
	}
	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return this.pageSize;
	}
	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * @return the lastRefreshTime
	 */
	public long getLastRefreshTime() {
		return this.lastRefreshTime;
	}
	/**
	 * @param lastRefreshTime the lastRefreshTime to set
	 */
	public void setLastRefreshTime(long lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}
	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return this.retryCount;
	}
	/**
	 * @param retryCount the retryCount to set
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * @param createdTime the createdTime to set
	 */
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	/**
	 * A created time of 0 or below, including the initial -1, gives an empty string. Otherwise the
	 * shared formatter renders it.
	 */
	public String getCreatedDateText() {
		
		String result = "";
		
		Date date;
		
		if (this.createdTime<=0) {
			result = "";
		} else {
			date = new Date(this.createdTime);
			result = FeedDetails.dateFormat.format(date);
		}
		
		return result;
	}
	
	/**
	 * Follows the same rule as getCreatedDateText: a created time of 0 or below gives "",
	 * otherwise TimeFormatter builds the label.
	 */
	public CharSequence getCreatedTimeLabel() {
		
		CharSequence result = "";

		if (this.createdTime<=0) {
			result = "";
		} else {
			result = TimeFormatter.formatTimeLabel(this.createdTime);
		}
		
		return result;
	}
	

}
