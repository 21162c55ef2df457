/*
 * Immutable item carrying a title, an integer index and a MessageType source, each fixed once and
 * returned by a getter.
 */
package msa.apps.podcastplayer.event;

import msa.apps.podcastplayer.settings.MessageType;

public class QueueItem {
    private final MessageType source;
    private final int index;

    private final String title;

    /**
     * Arguments arrive as title, index, source, which is not the order the fields are declared in.
     */
    public QueueItem(String title, int index, MessageType source) {
        this.source = source;
        this.index = index;
        this.title = title;
    }

    public MessageType getSource() {
        return source;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }
}
