/*
 * Plain mutable holder for one episode's feed fields. Each setter only stores its value, with no
 * parsing or validation.
 */
package msa.apps.podcastplayer.info;

public class EpisodeInfo {
	private String title;
	private String link;
	private String description;
	private String author;
	private String guid;
	/**
	 * The publication date and duration are kept as raw strings. Anything that sorts or does
	 * arithmetic on them has to parse them first.
	 */
	private String pubDate;
	private String duration;
	private String enclosure;
	private String imageUrl;
	/**
	 * Starts false until setDownloaded is called.
	 */
	private boolean downloaded;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getEnclosure() {
		return enclosure;
	}
	public void setEnclosure(String enclosure) {
		this.enclosure = enclosure;
	}
	public boolean isDownloaded() {
		return downloaded;
	}
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
