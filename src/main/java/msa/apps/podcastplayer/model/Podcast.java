package msa.apps.podcastplayer.model;

import java.io.Serializable;

import msa.apps.podcastplayer.info.EpisodeInfo;
import msa.apps.podcastplayer.settings.ViewType;

/**
 * Natural order uses the title only (see compareByTitle). Equality is not overridden, so code that
 * checks for the same podcast goes through isSameAs.
 */
public class Podcast implements Serializable,Comparable<Object> {
	private String author;
	private String summary;
	private String title;
	private String pubDate;
	private String mediaUrl;
	private String imageUrl;
	private String thumbnailUrl;
	private FeedType type;
	private String description;
	private String link;
	private String feedUrl;
	private String logoUrl;
	private int sortOrder;
	private boolean subscribed;

    @Override
    public int compareTo(Object obj) {
        // The cast is unchecked, so comparing with anything other than a Podcast throws
        // ClassCastException.
        Podcast p = (Podcast) obj;
        int result = compareByTitle(p);
        return result;
    }


    public Podcast() {
		super();
	}

	public Podcast(String author, String summary, String title, String pubDate, String source , String photo, String thumbnail) {
		super();
		this.author = author;
		this.summary = summary;
		this.title = title;
		this.pubDate = pubDate;
		this.mediaUrl = source;
		this.imageUrl = photo;
		this.thumbnailUrl = thumbnail;
		
	}
	
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param order the sort order to set
	 */
	public void setSortOrder(int order) {
		this.sortOrder = order;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the pubDate
	 */
	public String getPubDate() {
		return pubDate;
	}

	/**
	 * @param pubDate the pubDate to set
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * @return the mediaUrl
	 */
	public String getMediaUrl() {
		return mediaUrl;
	}

	/**
	 * @param mediaUrl the mediaUrl to set
	 */
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	/**
	 * Matching feed URLs decide first. Otherwise both media URLs must be equal, and a null media
	 * URL on this side never matches. The argument must not be null.
	 */
	public boolean isSameAs(Podcast podcast)
	{
		boolean result = true;
		if (null != this.feedUrl && this.feedUrl.equals(podcast.getFeedUrl())) {
			// same feed url: treated as the same podcast
		} else {
			if (null == this.mediaUrl) {
				result = false;
			} else {
				if (!this.mediaUrl.equals(podcast.getMediaUrl())) {
					result = false;   
				}
			}
		}
		return result;
	}

	/**
	 * A null title on either side, or a null argument, throws inside the try and yields 0, so such
	 * podcasts sort as equal to anything.
	 */
	public int compareByTitle(Podcast podcast)
	{
		int result = 0;
		try {
		result = this.title.compareTo(podcast.getTitle());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @return the type
	 */
	public FeedType getType() {
		return type;
	}

	/**
	 * @param id the type to set
	 */
	public void setType(int id) {
		this.type = FeedType.fromValue(id);
	}

	
	public void setType(FeedType type) {
		this.type=type;
	}
	
	/**
	 * @return the view type
	 */
	public ViewType getViewType() {
		
		ViewType viewType = ViewType.VIEW_PODCAST;
		
		// Any type other than RADIO or NEWS, including a null type, maps to the podcast view.
		if (this.type==FeedType.RADIO) {
			viewType=ViewType.VIEW_RADIO;
		} else if (this.type==FeedType.NEWS) {
			viewType=ViewType.VIEW_NEWS;
		}
		
		return viewType;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}
	
	public String getLink()
	{
		return link;
	}
	/**
	 * @param feedUrl the feedUrl to set
	 */
	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	/**
	 * @return the logoUrl
	 */
	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * @param logoUrl the logoUrl to set
	 */
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	
	/**
	 * This is the static form of isPrpPodcast for a bare URL. A null URL gives false.
	 */
	public static boolean isPrpPodUrl(String mediaUrl)
	{
		boolean result = false;
		if (null!=mediaUrl ) {
			result = mediaUrl.startsWith("[@prp_pod]");
		}
		return result;
	}
	
	public String getFeedUrl() {
		return feedUrl;
	}	
	
	public boolean isRadio()
	{
		return type==FeedType.RADIO;
	}

	public boolean isPodcast()
	{
		return type==FeedType.PODCAST;
	}

	/**
	 * For non-podcast types, a null type included, the title is cut at the first " - ", so
	 * "Station - Show" gives "Station". In that case the title must not be null. A title without
	 * the separator comes back whole.
	 */
	public String getTitlePrefix()
	{
		String titlePrefix = this.getTitle();
		if (!this.isPodcast()) {
			int pos = titlePrefix.indexOf(" - ");
			if (pos!=-1) {
				titlePrefix = titlePrefix.substring(0,pos);
			}			
		}
		return titlePrefix;
	}

	/**
	 * This is the counterpart of getTitlePrefix: "Station - Show" gives "Show", because pos + 3
	 * skips the three-character separator. It returns null for podcasts and for titles without " -
	 * ".
	 */
	public String getTitleSuffix()
	{

		String titleSuffix = null;
		String title = this.getTitle();
		if (!this.isPodcast()) {
			int pos = title.indexOf(" - ");
			if (pos!=-1) {
				titleSuffix = title.substring(pos + 3);
			}			
		}
		return titleSuffix;
	}

	
	public String getDisplayDate()
	{
		String result=getPubDate();
		
		return result;
	}
	
	
	/**
	 * @return whether the podcast is subscribed
	 */
	public boolean isSubscribed() {
		return this.subscribed;
	}

	/**
	 * @param subscribed the subscribed state to set
	 */
	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}
	
	public boolean isPrpPodcast()
	{
		return null == this.mediaUrl ? false : this.mediaUrl.startsWith("[@prp_pod]") ;
	}
	
	/**
	 * Builds an EpisodeInfo from this podcast. Calling it also changes this podcast's own mediaUrl
	 * (see below).
	 */
	public EpisodeInfo toFeedItem()
	{
		EpisodeInfo feedItem = new EpisodeInfo();
		
		feedItem.setTitle(this.title);
		feedItem.setDownloaded(this.isPrpPodcast());
		
		if (null!=this.mediaUrl) {
			// This rewrites the field on this object, not only on the item, replacing every
			// [@prp_pod] marker with [@ipp].
			this.mediaUrl = this.mediaUrl.replace("[@prp_pod]", "[@ipp]");
			feedItem.setLink(this.mediaUrl);
		}
		feedItem.setDescription("rss");
		feedItem.setAuthor(null);
		feedItem.setImageUrl(null);
		feedItem.setGuid(this.imageUrl);
		feedItem.setPubDate(this.imageUrl);
		feedItem.setDuration(this.thumbnailUrl);
		feedItem.setEnclosure(this.summary);
		
		return feedItem;
	}
	

}
