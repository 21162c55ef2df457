/*
 * Thrown by the RSS handler to end SAX parsing early, carrying that handler and its item count.
 */
package msa.apps.podcastplayer.media;

import org.xml.sax.SAXException;

public class FeedParseException extends SAXException {
    final RssFeedHandler handler;
    private int itemCount;

    public FeedParseException(RssFeedHandler handler, int items) {
        super();
        this.handler = handler;
        itemCount = items;
    }
}
