/*
 * Holds the mutable metadata of one episode apart from its title, file name, publication date and
 * media type, and is Serializable so it can travel with the episode. The copy constructor copies
 * each field one by one, so a copy shares only immutable strings and the enum with its source.
 * FeedEpisode delegates most of its accessors here and reads index directly when comparing.
 */
package msa.apps.podcastplayer.feed;

import java.io.Serializable;

public class EpisodeData implements Serializable {
	/**
	 * Protected so subclasses and the package can read it; only a setter is offered here.
	 */
	protected int position;

	/**
	 * Starts at -1; FeedEpisode.compareIndex subtracts these values to order episodes.
	 */
	protected int index = -1;

	protected String name;

	private String fileUrl;

	protected String uuid;

	private int duration;

	private boolean downloaded;

	private String description;

	private String summary;

	private String link;

	private String itunesSummary;

	private boolean playable;

	private String author;

	private int priority;

	private int rank;

	/**
	 * Epoch milliseconds when positive; FeedEpisode.getDateMillis prefers it and only parses the
	 * publication date when this is 0 or less.
	 */
	private long lastUpdated;

	private String image;

	/**
	 * Separate from DownloadedEpisode's fileSize; nothing here keeps the two in step.
	 */
	private long sizeBytes;

	/**
	 * Defaults to Regular; FeedEpisode.isVirtualPodcast tests this value.
	 */
	private FeedType type;

	public EpisodeData() {
		this.type = FeedType.Regular;
		this.rank = 0;
	}

	public EpisodeData(EpisodeData source) {
		// Defaults are set first and then overwritten from the source; a null source throws
		// NullPointerException.
		this.type = FeedType.Regular;
		this.rank = 0;
		this.description = source.description;
		this.link = source.link;
		this.downloaded = source.downloaded;
		this.duration = source.duration;
		this.summary = source.summary;
		this.position = source.position;
		this.name = source.name;
		this.index = source.index;
		this.uuid = source.uuid;
		this.playable = source.playable;
		this.author = source.author;
		this.priority = source.priority;
		this.rank = source.rank;

		this.lastUpdated = source.lastUpdated;
		this.image = source.image;
		this.sizeBytes = source.sizeBytes;
		this.type = source.type;
		this.itunesSummary = source.itunesSummary;
		this.fileUrl = source.fileUrl;
	}

	public void setPosition(int value) {
		this.position = value;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int value) {
		this.index = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String value) {
		this.uuid = value;
	}

	public void setDuration(int value) {
		this.duration = value;
	}

	public int getDuration() {
		return this.duration;
	}

	public void setDownloaded(boolean value) {
		this.downloaded = value;
	}

	public boolean isDownloaded() {
		return this.downloaded;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return this.link;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String value) {
		this.author = value;
	}

	public boolean isPlayable() {
		return this.playable;
	}

	public void setPlayable(boolean value) {
		this.playable = value;
	}

	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getRank() {
		return this.rank;
	}

	public void setRank(int value) {
		this.rank = value;
	}

	public long getLastUpdated() {
		return this.lastUpdated;
	}

	public void setLastUpdated(long value) {
		this.lastUpdated = value;
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(String value) {
		this.image = value;
	}

	public long getSizeBytes() {
		return this.sizeBytes;
	}

	public void setSizeBytes(long value) {
		this.sizeBytes = value;
	}

	public FeedType getType() {
		return this.type;
	}

	public void setType(FeedType type) {
		this.type = type;
	}

	public String getItunesSummary() {
		return this.itunesSummary;
	}

	public void setItunesSummary(String value) {
		this.itunesSummary = value;
	}

	public String getFileUrl() {
		return this.fileUrl;
	}

	public void setFileUrl(String value) {
		this.fileUrl = value;
	}
}
