/*
 * Orders episodes by index through compareTo and derives their dates from the data part's
 * last-updated time, or else from parsing the enclosure's publication date text. Display helpers
 * format that date in the default date-time style and choose between the iTunes summary and the
 * plain description. The copy constructor deep-copies both parts, while the two-argument
 * constructor shares the objects it is given, so changes through either reference show in both.
 */
package msa.apps.podcastplayer.feed;

import msa.apps.podcastplayer.media.MediaType;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One episode, split into its Enclosure (title, media URL, publication date, media type) and
 * its EpisodeData (everything else). Accessors delegate to one or the other.
 */
public class FeedEpisode implements Serializable, Comparable {
	/**
	 * Default-locale date and time style, created once and shared by all episodes.
	 */
	private static DateFormat dateFormat;
	static {
		dateFormat = SimpleDateFormat.getDateTimeInstance();
	}
	private Enclosure enclosure;

	private EpisodeData data;

	@Override
	public int compareTo(Object arg0) {
		return compareIndex((FeedEpisode) arg0);
	}

	public FeedEpisode() {
		this.enclosure = new Enclosure();
		this.data = new EpisodeData();
	}

	public FeedEpisode(FeedEpisode source) {
		// Builds fresh Enclosure and EpisodeData copies, so edits to the copy do not reach the
		// source.
		this.enclosure = new Enclosure(source.getEnclosure());
		this.data = new EpisodeData(source.getData());
	}

	public FeedEpisode(Enclosure enclosure, EpisodeData data) {
		// Keeps the given objects as they are; a null part makes the delegating accessors throw.
		this.enclosure = enclosure;
		this.data = data;
	}

	public void setPosition(int value) {
		this.data.setPosition(value);
	}

	public int getIndex() {
		return this.data.getIndex();
	}

	public void setIndex(int value) {
		this.data.setIndex(value);
	}

	public void setName(String value) {
		this.data.setName(value);
	}

	public String getName() {
		return this.data.getName();
	}

	public void setTitle(String value) {
		this.enclosure.setTitle(value);
	}

	public String getTitle() {
		return this.enclosure.getTitle();
	}

	public void setPubDate(String date) {
		this.enclosure.setPubDate(date);
	}

	public String getPubDate() {
		return this.enclosure.getPubDate();
	}

	public String getDisplayDate() {
		long dateMills;
		String displayDate;

		// A positive time, from last-updated or a parsed date, is formatted; otherwise the raw
		// text is used.
		dateMills = getDateMillis();
		if (dateMills <= 0) {
			// Fall back to the raw publication date text when it cannot be parsed
			displayDate = getPubDate();
			// Null and empty text both end as "", so callers never receive null here.
			if (displayDate == null || displayDate.isEmpty())
				displayDate = "";
		} else {
			Date currentDate = new Date(dateMills);
			displayDate = dateFormat.format(currentDate);
		}
		return displayDate;
	}

	public static long parsePubDate(String pubDate) {
		return Enclosure.parsePubDate(pubDate);
	}

	public long getDateMillis() {
		long date;
		// A last-updated value of 5000 returns 5000 without parsing; 0 or less parses the
		// publication date, which yields 0 or less when unreadable.
		if ((date = this.data.getLastUpdated()) <= 0)
			date = parsePubDate(getPubDate());
		return date;
	}

	public void setLastUpdated(long date) {
		this.data.setLastUpdated(date);
	}

	public String getImage() {
		return this.data.getImage();
	}

	public void setImage(String value) {
		this.data.setImage(value);
	}

	public void setFileName(String value) {
		this.enclosure.setFileName(value);
	}

	public void setUuid(String value) {
		this.data.setUuid(value);
	}

	public void setDuration(int value) {
		this.data.setDuration(value);
	}

	public int getDuration() {
		return this.data.getDuration();
	}

	public String getFileName() {
		return this.enclosure.getFileName();
	}

	public void setDescription(String description) {
		this.data.setDescription(description);
	}

	public String getUuid() {
		return this.data.getUuid();
	}

	public void setSummary(String summary) {
		this.data.setSummary(summary);
	}

	public void setLink(String link) {
		this.data.setLink(link);
	}

	public void setDownloaded(boolean value) {
		this.data.setDownloaded(value);
	}

	public boolean isDownloaded() {
		return this.data.isDownloaded();
	}

	public void setMediaType(MediaType value) {
		this.enclosure.setMediaType(value);
	}

	public void setMediaTypeCode(int value) {
		this.enclosure.setMediaTypeCode(value);
	}

	public MediaType getMediaType() {
		return this.enclosure.getMediaType();
	}

	public void setItunesSummary(String itunesSummary) {
		this.data.setItunesSummary(itunesSummary);
	}

	public String getDescription() {
		return this.data.getDescription();
	}

	public String getSummary() {
		return this.data.getSummary();
	}

	public String getLink() {
		return this.data.getLink();
	}

	public String getAuthor() {
		return this.data.getAuthor();
	}

	public void setAuthor(String value) {
		this.data.setAuthor(value);
	}

	public long getSizeBytes() {
		return this.data.getSizeBytes();
	}

	public void setSizeBytes(long value) {
		this.data.setSizeBytes(value);
	}

	public boolean isPlayable() {
		return this.data.isPlayable();
	}

	public void setPlayable(boolean value) {
		this.data.setPlayable(value);
	}

	public EpisodeData getData() {
		return this.data;
	}

	public int getPriority() {
		return this.data.getPriority();
	}

	public void setPriority(int priority) {
		this.data.setPriority(priority);
	}

	public int getRank() {
		return this.data.getRank();
	}

	public void setRank(int rank) {
		this.data.setRank(rank);
	}

	public FeedType getType() {
		return this.data.getType();
	}

	public void setType(FeedType type) {
		this.data.setType(type);
	}

	public boolean isVirtualPodcast() {
		// Constant first, so a null type gives false instead of throwing.
		return FeedType.VirtualPodcast == getType();
	}

	public String getItunesSummary() {
		return this.data.getItunesSummary();
	}

	/**
	 * An iTunes summary starting with the CDATA marker only has that opening marker removed. Any
	 * other has its newlines turned into <br> unless singleLine is set. Null stays null.
	 */
	public String getFormattedDescription(boolean singleLine) {
		String description;
		description = this.data.getItunesSummary();
		if (description != null)
			if (!description.startsWith("<![CDATA["))
				if (!singleLine)
					description = description.replaceAll("\n", "<br>");
				else
					;
			else
				description = description.substring("<![CDATA[".length(),
						description.length());
		return description;
	}

	/**
	 * Falls back to the description when the iTunes summary is null or empty, so the result can
	 * still be null if the description is too.
	 */
	public String getDisplayDescription(boolean singleLine) {
		String description;
		description = getFormattedDescription(singleLine);
		if (description == null || description.isEmpty())
			description = getDescription();
		return description;
	}

	public String getFileUrl() {
		return this.data.getFileUrl();
	}

	public void setFileUrl(String value) {
		this.data.setFileUrl(value);
	}

	public int compareIndex(FeedEpisode first) {
		int diff;
		diff = 0;
		try {
			// Index 3 against 5 gives -2; a null argument throws inside the try, prints the stack
			// trace and gives 0.
			diff = this.data.index - first.getIndex();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return diff;
	}

	public static SortOrder compareByDate(FeedEpisode first, FeedEpisode second) {
		SortOrder order;
		// Null episodes are caught here because getEnclosure cannot be called on them; otherwise
		// Enclosure.compareByDate decides.
		if (((first == null) || (second == null)))
			order = SortOrder.UNKNOW;
		else
			order = Enclosure.compareByDate(first.getEnclosure(),
					second.getEnclosure());
		return order;
	}

	public Enclosure getEnclosure() {
		// Returns the live enclosure, not a copy.
		return this.enclosure;
	}
}
