/*
 * Turns a feed's date text into epoch milliseconds by trying a fixed list of SimpleDateFormat
 * patterns in order and returning the first one that reads the whole text; when none does, a
 * ParseException goes to the caller.
 */
package msa.apps.podcastplayer.feed;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The first date parser for feed dates: RFC 822 forms (with or without the day name or seconds)
 * and ISO 8601 / RFC 3339 forms. Enclosure falls back to its own formats when this one fails.
 */
class SubscriptionOptions {

	/**
	 * Z takes numeric offsets such as +0000, z takes zone names such as GMT, and XXX takes the ISO
	 * forms including a bare Z; patterns without a zone read the text in the device's default time
	 * zone.
	 */
	private static final String[] PATTERNS = {
			"EEE, d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yyyy HH:mm Z",
			"EEE, d MMM yyyy HH:mm z",
			"d MMM yyyy HH:mm:ss Z",
			"d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yy HH:mm:ss Z",
			"EEE, d MMM yy HH:mm:ss z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mmXXX",
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd",
			"EEE, d MMM yyyy",
			"d MMM yyyy",
	};

	/**
	 * Milliseconds since the epoch for a date that one of the patterns reads in full.
	 *
	 * @throws ParseException when none does
	 */
	static long parseDate(String text) throws ParseException {
		// Collapsing runs of whitespace to one space lets text with doubled spaces or line breaks
		// match the single spaces in the patterns.
		String value = text.trim().replaceAll("\\s+", " ");
		for (String pattern : PATTERNS) {
			// A new formatter per pattern keeps no state between calls, and Locale.US fixes
			// English day and month names whatever the device language.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing rejects out-of-range fields, such as a month of 13, instead of
			// rolling them over.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(value, position);
			// Without the index check a pattern that matches only a prefix would win, for example
			// yyyy-MM-dd on a value that also carries a time.
			if (date != null && position.getIndex() == value.length())
				return date.getTime();
		}
		throw new ParseException("Unparseable date: " + text, 0);
	}
}
