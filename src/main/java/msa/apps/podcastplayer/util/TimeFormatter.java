/*
 * Static helpers: one millisecond formatter that formatTime and formatDuration call, a relative
 * label from DateUtils, and an encoding sniffer that peeks at a buffered stream and rewinds it so
 * the caller reads from the start of the content.
 */
package msa.apps.podcastplayer.util;

import android.text.format.DateUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats play times and durations, labels dates, and detects the encoding of an XML stream.
 */
public class TimeFormatter {

	/**
	 * Captures the name in quotes after encoding=, allowing spaces around the equals sign and
	 * either quote type.
	 */
	private static final Pattern XML_ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([A-Za-z0-9._\\-]+)[\"']");

	/**
	 * Milliseconds as h:mm:ss, or mm:ss under an hour. Negative values count as 0.
	 */
	public static String format(long millis) {
		// For 3723000 ms, 3723 s gives 1 hour, 2 minutes and 3 seconds, printed 1:02:03; 59000 ms
		// prints 00:59. Locale.US keeps the digits ASCII.
		long seconds = Math.max(0, millis) / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	public static String formatTime(long millis) {
		return format(millis);
	}

	/**
	 * The duration text stored with an episode, in the same form as format.
	 */
	public static String formatDuration(long millis) {
		return format(millis);
	}

	/**
	 * A time relative to now, such as "5 minutes ago" or "Yesterday".
	 */
	public static CharSequence formatTimeLabel(long timeMillis) {
		// Minute resolution keeps the label from counting seconds.
		return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS);
	}

	/**
	 * Reads the start of the stream for a byte order mark or the encoding of the XML declaration,
	 * then rewinds it, past the byte order mark if there is one. Without either it gives utf-8.
	 */
	public static String detectEncoding(BufferedInputStream stream) throws IOException {
		byte[] head = new byte[1024];
		// Marking with the buffer length allows reset after reading up to 1024 bytes.
		stream.mark(head.length);
		int count = 0;
		int n;
		// read may return fewer bytes than asked, so this loops until the head is full or the
		// stream ends.
		while (count < head.length && (n = stream.read(head, count, head.length - count)) != -1)
			count += n;
		stream.reset();

		// Byte order marks are checked first and skipped, so the parser never sees them as text.
		if (count >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			stream.skip(3);
			return "utf-8";
		}
		if (count >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			stream.skip(2);
			return "UTF-16BE";
		}
		if (count >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			stream.skip(2);
			return "UTF-16LE";
		}
		// ISO-8859-1 maps each byte to one char, so any bytes decode without error and the ASCII
		// declaration reads as written.
		String start = new String(head, 0, count, "ISO-8859-1");
		int end = start.indexOf("?>");
		// Only a declaration at the very start that closes within the first 1024 bytes counts; the
		// name comes back as written, case included.
		if (start.startsWith("<?xml") && end > 0) {
			Matcher m = XML_ENCODING.matcher(start.substring(0, end));
			if (m.find())
				return m.group(1);
		}
		return "utf-8";
	}
}
