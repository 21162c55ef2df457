/*
 * Streams an OPML document to the writer with XmlSerializer: a fixed head titled Subscriptions,
 * then a body with one outline element per usable entry, each field written as an attribute. The
 * writer is flushed but left open for the caller to close.
 */
package msa.apps.podcastplayer.opml;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import msa.apps.podcastplayer.info.EpisodeInfo;

/**
 * Writes podcasts as an OPML 2.0 subscription list, one outline per podcast. The fields come as
 * Podcast.toFeedItem hands them over: link is the feed URL, description the outline type, guid the
 * image URL, duration the podcast's description and enclosure its network.
 */
public class OpmlExporter {

	public static void export(ArrayList<EpisodeInfo> feeds, Writer writer) throws IOException {
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(writer);
		xml.startDocument("UTF-8", null);
		xml.startTag(null, "opml");
		xml.attribute(null, "version", "2.0");
		xml.startTag(null, "head");
		xml.startTag(null, "title");
		xml.text("Subscriptions");
		xml.endTag(null, "title");
		xml.endTag(null, "head");
		xml.startTag(null, "body");
		for (EpisodeInfo feed : feeds) {
			// Entries that are null or lack a feed URL produce no outline; an empty list still
			// gives a valid document with an empty body.
			if (feed == null || feed.getLink() == null)
				continue;
			xml.startTag(null, "outline");
			attribute(xml, "type", feed.getDescription());
			// text and title both carry the podcast title.
			attribute(xml, "text", feed.getTitle());
			attribute(xml, "title", feed.getTitle());
			attribute(xml, "xmlUrl", feed.getLink());
			attribute(xml, "imageUrl", feed.getGuid());
			attribute(xml, "description", feed.getDuration());
			attribute(xml, "author", feed.getEnclosure());
			xml.endTag(null, "outline");
		}
		xml.endTag(null, "body");
		xml.endTag(null, "opml");
		xml.endDocument();
		writer.flush();
	}

	private static void attribute(XmlSerializer xml, String name, String value) throws IOException {
		// A null value leaves the attribute out instead of writing it empty.
		if (value != null)
			xml.attribute(null, name, value);
	}
}
