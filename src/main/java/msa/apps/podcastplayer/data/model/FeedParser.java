/*
 * Pull-parses an update list, collecting title, length and path fields into one MediaEntry per
 * enclosing element. Only entries newer than the given time are kept.
 */
package msa.apps.podcastplayer.data.model;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads the catalogue update list. Each entry is an element holding a title (the name of the SQL
 * script on the update server), a length (the time stamp of the update) and a path (the text shown
 * for it):
 * <pre>
 * &lt;updates&gt;
 *   &lt;entry&gt;&lt;title&gt;update_1.sql&lt;/title&gt;&lt;length&gt;1500000000000&lt;/length&gt;&lt;path&gt;3 new shows&lt;/path&gt;&lt;/entry&gt;
 * &lt;/updates&gt;
 * </pre>
 */
public class FeedParser {

	/**
	 * The entries, in document order, whose length is greater than lastUpdate.
	 */
	public static ArrayList<MediaEntry> parse(Reader reader, long lastUpdate)
			throws XmlPullParserException, IOException {
		ArrayList<MediaEntry> entries = new ArrayList<MediaEntry>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		MediaEntry entry = null;
		int depth = 0;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Fields are recognised by name at any depth. The first field of an entry starts
				// it and records the depth of its parent element.
				if (name.equals("title") || name.equals("length") || name.equals("path")) {
					if (entry == null) {
						entry = new MediaEntry();
						// Example: a title at depth 3 inside an entry at depth 2 saves depth 2.
						// The entry's END_TAG also reports depth 2, and that tag closes the entry.
						depth = parser.getDepth() - 1;
					}
					// nextText consumes the field's text and its END_TAG, so the loop continues
					// after the field. A non-numeric length throws NumberFormatException out of
					// parse.
					String text = parser.nextText().trim();
					// A field that repeats within one entry overwrites its earlier value.
					if (name.equals("title"))
						entry.setTitle(text);
					else if (name.equals("length"))
						entry.setLength(Long.parseLong(text));
					else
						entry.setPath(text);
				}
			} else if (event == XmlPullParser.END_TAG && entry != null && parser.getDepth() == depth) {
				// the element that holds the fields has ended
				if (entry.getTitle() != null && entry.getLength() > lastUpdate)
					entries.add(entry);
				// An entry without a title, or with a length not above lastUpdate (an equal length
				// included), is dropped here but still resets the state.
				entry = null;
			}
		}
		return entries;
	}
}
