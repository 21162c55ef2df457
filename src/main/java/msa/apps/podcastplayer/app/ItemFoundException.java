/*
 * Thrown by PodcastFeedHandler at the first item element, ending parsing once the feed header is
 * read.
 */
package msa.apps.podcastplayer.app;

import org.xml.sax.SAXException;

public class ItemFoundException extends SAXException  {
    final UserPodcastInputActivity  activity;

    public ItemFoundException(UserPodcastInputActivity activity) {
        super();
        this.activity = activity;
    }
}
