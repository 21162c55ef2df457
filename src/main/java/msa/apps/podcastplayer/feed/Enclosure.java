/*
 * Holds an episode's title, publication date text, media file name and media type, and turns the
 * date text into epoch milliseconds. parsePubDate tries SubscriptionOptions.parseDate first, then
 * two English RFC 822 style patterns. compareByDate builds on it to tell which of two enclosures
 * is older. getMediaType guesses an UNKNOW type from the file extension and stores the guess.
 */
package msa.apps.podcastplayer.feed;

import msa.apps.podcastplayer.media.MediaType;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Title and media-file part of an episode. Equality and hash use only pubDate and title.
 */
public class Enclosure implements Serializable {
	/**
	 * Created once in the static block and shared by every parse call.
	 */
	private static DateFormat rfc822DateFormat;
	private static DateFormat namedZoneDateFormat;

	static {
		// Pattern "Z" reads numeric offsets such as +0100; Locale.ENGLISH lets day and month names
		// parse whatever the device locale.
		rfc822DateFormat = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		// Pattern "zzzz" reads a zone written as a name instead of a numeric offset.
		namedZoneDateFormat = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss zzzz", Locale.ENGLISH);
	}

	private MediaType mediaType;

	private String title;

	private String pubDate;

	private String fileName;

	public Enclosure() {
		// New enclosures start as TEXT, so getMediaType guesses nothing for them until the type is
		// set to UNKNOW.
		this.mediaType = MediaType.TEXT;
	}

	public Enclosure(Enclosure source) {
		// Copies all four fields from the source; a null source throws NullPointerException.
		this.mediaType = MediaType.TEXT;
		this.mediaType = source.mediaType;
		this.title = source.title;
		this.pubDate = source.pubDate;
		this.fileName = source.fileName;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public String getTitle() {
		return this.title;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return this.pubDate;
	}

	public void setFileName(String value) {
		this.fileName = value;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setMediaType(MediaType type) {
		this.mediaType = type;
	}

	public void setMediaTypeCode(int code) {
		this.mediaType = MediaType.fromValue(code);
	}

	public MediaType getMediaType() {
		// Only an UNKNOW type is guessed, and then fileName must be non-null. The text after the
		// last dot is lowercased and looked up, so "show.MP3" gives AUDIO and that result is
		// stored; an extension in neither list leaves UNKNOW.
		String extension;
		// Guess an unknown media type from the file extension
		if (this.mediaType == MediaType.UNKNOW) {
			extension = this.fileName
					.substring(this.fileName.lastIndexOf(".") + 1);
			extension = extension.toLowerCase();
			if (audioExtensions.contains(extension))
				this.mediaType = MediaType.AUDIO;
			else {
				if (videoExtensions.contains(extension))
					this.mediaType = MediaType.VIDEO;
			}
		}
		return this.mediaType;
	}

	/**
	 * Matches equals, using pubDate and title only with null counting as 0: (h(pubDate) + 31) * 31 +
	 * h(title).
	 */
	@Override
	public int hashCode() {
		return ((this.pubDate == null ? 0 : this.pubDate.hashCode()) + 31)
				* 31 + (this.title == null ? 0 : this.title.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else {
			Enclosure otherIte = (Enclosure) obj;
			result = true;
			// Each field matches when both are null or both are equal strings, and both fields
			// must match.
			if (this.pubDate == null) {
				if (otherIte.pubDate != null)
					result = false;
			} else if (!this.pubDate.equals(otherIte.pubDate))
				result = false;
			if (this.title == null) {
				if (otherIte.title != null)
					result = false;
			} else if (!this.title.equals(otherIte.title))
				result = false;
		}
		return result;
	}

	/**
	 * Entries are lowercase because getMediaType lowercases the extension before looking it up.
	 */
	private static List audioExtensions = Arrays.asList(new String[] { "mp3",
			"m4a", "m4p", "aac" });

	private static List videoExtensions = Arrays

	.asList(new String[] { "m4v", "mpeg", "mpg", "mpe", "aaf", "asf", "avi",

	"mp4" });

	/**
	 * A null date gives 0 at once. Otherwise a non-positive or throwing primary parse falls
	 * through to the numeric-zone pattern and then the named-zone pattern. If both fail, the stack
	 * trace is printed and the primary result, 0 or less, is returned.
	 */
	public static long parsePubDate(String pubDate) {
		Date date;
		long dateMills;
		if (pubDate != null) {
			try {
				dateMills = SubscriptionOptions.parseDate(pubDate);
			} catch (Exception ex) {
				dateMills = 0;
			}

			// Fall back to the RFC 822 style formats
			if (dateMills <= 0) {
				try {
					date = parseNumericZoneDate(pubDate);
				} catch (ParseException e) {
					try {
						date = parseNamedZoneDate(pubDate);
					} catch (ParseException ex) {
						date = null;
						ex.printStackTrace();
					}
				}

				if (date != null)
					dateMills = date.getTime();
			}
		} else
			dateMills = 0;
		return dateMills;
	}

	private static Date parseNumericZoneDate(String pubDate)
			throws ParseException {
		return rfc822DateFormat.parse(pubDate);
	}

	private static Date parseNamedZoneDate(String pubDate)
			throws ParseException {
		return namedZoneDateFormat.parse(pubDate);
	}

	public static SortOrder compareByDate(Enclosure first, Enclosure second) {
		// Returns UNKNOW if either enclosure is null or either date parses to 0. A first date at
		// 1000 ms and a second at 2000 gives OLDER_FIRST; equal times give NEWER_FIRST.
		SortOrder order;

		if (((first == null) || (second == null))) {
			order = SortOrder.UNKNOW;
		} else {
			long firstMills;
			long secondMills;

			firstMills = parsePubDate(first.getPubDate());
			secondMills = parsePubDate(second.getPubDate());

			if ((firstMills == 0) || (secondMills == 0))
				order = SortOrder.UNKNOW;
			else if (firstMills < secondMills)
				order = SortOrder.OLDER_FIRST;
			else
				order = SortOrder.NEWER_FIRST;
		}
		return order;
	}
}
