/*
 * A SAX handler that reads an RSS document into channel fields (description, author, image URL)
 * and a map of episodes. startElement raises a flag for the element being entered and clears the
 * shared textBuffer. characters appends text only while a matching flag is set, and endElement
 * copies the buffered text into the current episode or into the channel fields. Each finished item
 * with a non-empty file name is stored in episodes, keyed by its enclosure in document order.
 * getItems then drops items that are already known, too old or of the wrong media kind for the
 * feed type, and returns the rest oldest first.
 */
package msa.apps.podcastplayer.media;

import android.text.Html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import msa.apps.podcastplayer.feed.EpisodeAge;
import msa.apps.podcastplayer.feed.EpisodeData;
import msa.apps.podcastplayer.feed.Enclosure;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.SortOrder;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.util.TimeFormatter;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

/**
 * RSS feed handler.
 *
 * <strong>The following tags are currently used</strong>
 * <p/>
 * Tags inside item tag:<br/>
 * title: episode title<br/>
 * enclosure: this is the tag the represents the media associated with this episode, its url and type attributes are read<br>
 * pubDate: episode published date<br/>
 * description: episode description<br/>
 * duration: episode length<br/>
 * guid, link, summary, comments<br/>
 * image: href attribute represents the episode image<br/>
 * =========================================<br/>
 * Tags outside item tag:<br/>
 * description: podcast description<br/>
 * author: podcast author<br/>
 * image: url inside this tag (or its href attribute) represents default podcast image<br/>
 */
public class RssFeedHandler extends DefaultHandler2 {
    /**
     * Static and shared by all handlers; joined with the current time to make each item id
     * distinct, e.g. time 1000 and count 3 give "1000prp3".
     */
    private static long itemCounter = 0;
    /**
     * Each in-flag is true between the start and end of its element and decides in characters
     * whether text is buffered. inItem also routes description, image and url handling between the
     * episode and the channel.
     */
    protected boolean inItem;
    protected boolean inTitle;
    protected boolean inDescription;
    protected boolean inPubDate;
    protected boolean inGuid;
    protected boolean inDuration;
    protected boolean inImage;
    protected boolean inUrl;
    protected boolean inLink;
    protected boolean inAuthor;
    protected boolean inSummary;
    protected boolean inComments;
    /**
     * Set by startCDATA and cleared by every startElement, so at the end of a summary it tells
     * whether that summary's text came from a CDATA section.
     */
    protected boolean inCdata;
    protected FeedEpisode currentItem;
    /**
     * Counts the items seen in the current document at each item start, whether or not the item is
     * kept.
     */
    protected int itemCount;
    protected boolean documentEnded;
    /**
     * Created in startDocument and dropped in endDocument, so text callbacks need a document in
     * progress. One buffer serves every element and is cleared when a text element starts.
     */
    protected StringBuilder textBuffer;
    protected FeedType source;
    /**
     * Pub dates older than this are dropped in getItems; zero turns the filter off.
     */
    protected long minDate;
    private String author = null;
    protected String description;
    protected String imageUrl = null;
    /**
     * A linked map, so iteration follows document order. An item whose enclosure equals an earlier
     * key replaces that entry's data but keeps the earlier position.
     */
    protected final HashMap episodes = new LinkedHashMap();
    /**
     * Enclosures the caller already has. getItems removes matching entries and then empties this
     * list, which is the caller's own list object.
     */
    protected ArrayList existingItems;
    /**
     * Set once the channel description and the channel image url have ended; together with
     * documentEnded they decide when checkFinished stops parsing.
     */
    private boolean descriptionDone, imageDone;

    public RssFeedHandler(FeedType type, ArrayList existingData, long minDate) {
        this.existingItems = existingData;
        this.minDate = minDate;
        this.source = type;
    }

    /**
     * Builds the result from the collected entries. Call it only after parsing, since it changes
     * both episodes and existingItems.
     */
    public ArrayList getItems() {
        if (episodes == null)
            return null;

        ArrayList validEpisodes = new ArrayList();

        // An empty map returns an empty list and leaves existingItems untouched.
        if (episodes.size() == 0)
            return validEpisodes;

        // Removing from the key set deletes the whole map entry, so known episodes never reach the
        // result.
        episodes.keySet().removeAll(existingItems);

        long minimumDate = minDate;
        existingItems.clear();

        for (Enclosure media : (Set<Enclosure>) episodes.keySet()) {
            try {
                long currentDate = Enclosure.parsePubDate(media.getPubDate());
                // For example, minDate 1000 and a parsed date of 900 skip the item; a date that
                // parses to zero or fails to parse keeps it.
                if (currentDate != 0 && minimumDate != 0 && currentDate < minimumDate)
                    continue;

            } catch (Exception e) {
                e.printStackTrace();
            }

            MediaType type = media.getMediaType();
            // Podcast feeds keep audio and video, NEWS feeds keep text and unknown types, and
            // every other case is dropped. Because && binds tighter than ||, the two clauses are
            // alternatives.
            if (source.isPodcast() && (type == MediaType.AUDIO || type == MediaType.VIDEO) ||
                    (source == FeedType.NEWS && ((type == MediaType.TEXT || type == MediaType.UNKNOW))))
                validEpisodes.add(new FeedEpisode(media, (EpisodeData) episodes.get(media)));
        }

        if (validEpisodes.size() > 0)
            try {
                // Only the first and last entries are compared, so a list in newest-first order is
                // reversed as a whole to give oldest first. A failed comparison leaves the order
                // unchanged.
                if (FeedEpisode.compareByDate((FeedEpisode) validEpisodes.get(0), (FeedEpisode) validEpisodes.get(validEpisodes.size() - 1)) != SortOrder.OLDER_FIRST)
                    Collections.reverse(validEpisodes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        return validEpisodes;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Throws only when documentEnded, imageDone and descriptionDone are all set, which ends the
     * parse with the item count so far.
     */
    private void checkFinished() throws FeedParseException {
        if (documentEnded && imageDone && descriptionDone)
            throw new FeedParseException(this, itemCount);
    }

    @Override
    public void startDocument() {
        // Clears all element flags, the channel image and description, and the item count, and
        // creates the text buffer.
        inItem = false;
        inTitle = false;
        inDescription = false;
        inPubDate = false;
        inGuid = false;
        inDuration = false;
        inImage = false;
        inUrl = false;
        inLink = false;
        inAuthor = false;
        inSummary = false;
        inComments = false;
        inCdata = false;
        imageUrl = null;
        description = null;
        textBuffer = new StringBuilder();
        itemCount = 0;
    }

    @Override
    public void endDocument() {
        textBuffer = null;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
        // Cleared on every element start so that a CDATA flag from earlier text does not carry
        // into a later summary.
        inCdata = false;

        // check section type
        if (localName.equals("item")) {
            // Each item gets a fresh episode, a unique id and the NEW rank before any of its child
            // elements are read.
            itemCount++;
            inItem = true;
            currentItem = new FeedEpisode();

            itemCounter++;
            currentItem.setUuid(System.currentTimeMillis() + "prp" + itemCounter);

            // set as new
            currentItem.setRank(EpisodeAge.NEW.getCode());
        } else if (localName.equals("title")) {
            inTitle = true;
            textBuffer.setLength(0);
        } else if (localName.equals("description")) {
            inDescription = true;
            textBuffer.setLength(0);
        } else if (localName.equals("pubDate")) {
            inPubDate = true;
            textBuffer.setLength(0);
        } else if (localName.equals("guid")) {
            inGuid = true;
            textBuffer.setLength(0);
        } else if (localName.equals("duration")) {
            inDuration = true;
            textBuffer.setLength(0);
        } else if (localName.equals("enclosure")) {
            // The enclosure is read from its attributes alone. Its trimmed url becomes the file
            // name and its type maps through MediaType.fromString, so a missing type gives UNKNOW.
            String attr = attributes.getValue("url");
            if (attr != null)
                currentItem.setFileName(attr.trim());

            attr = attributes.getValue("type");
            currentItem.setMediaType(MediaType.fromString(attr));
        } else if (localName.equals("image")) {
            inImage = true;

            // An href inside an item sets the episode image, and outside an item it sets the
            // channel image. inImage is raised even without an href so that a nested url element
            // can supply the channel image.
            if (attributes.getValue("href") != null) {
                if (inItem)
                    currentItem.setImage(attributes.getValue("href"));
                else
                    imageUrl = attributes.getValue("href");
            }
        } else if (localName.equals("url")) {
            inUrl = true;
            textBuffer.setLength(0);
        } else if (localName.equals("link")) {
            inLink = true;
            textBuffer.setLength(0);
        } else if (localName.equals("author")) {
            inAuthor = true;
            textBuffer.setLength(0);
        } else if (localName.equals("summary")) {
            inSummary = true;
            textBuffer.setLength(0);
        } else if (localName.equals("comments")) {
            inComments = true;
            textBuffer.setLength(0);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws FeedParseException {
        // Inside an item every element ends in this branch, so item descriptions never reach the
        // channel description below.
        if (inItem) {
            if (localName.equals("item")) {
                inItem = false;

                try {
                    // For NEWS feeds, a file name without http is replaced by the link text, which
                    // the link element stores in the summary field. A null file name throws, is
                    // caught, and stays null.
                    if (source == FeedType.NEWS && !currentItem.getFileName().contains("http"))
                        currentItem.setFileName(currentItem.getSummary());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String fileName = currentItem.getFileName();
                // Items without a non-empty file name are never stored.
                if (fileName != null && fileName.length() > 0)
                    episodes.put(currentItem.getEnclosure(), currentItem.getData());

            } else if (localName.equals("title")) {
                inTitle = false;
                String string = textBuffer.toString().trim();
                try {
                    // Html.fromHtml turns entities and markup into plain text; if it fails, the
                    // trimmed raw text is kept.
                    string = Html.fromHtml(string).toString();
                } catch (Exception e) {
                }

                currentItem.setTitle(string);
            } else if (localName.equals("description")) {
                inDescription = false;
                String string = textBuffer.toString().trim();
                currentItem.setDescription(string);
            } else if (localName.equals("pubDate")) {
                inPubDate = false;
                String string = textBuffer.toString().trim();
                currentItem.setPubDate(string);
                if (string != null) {
                    try {
                        // The parsed pub date becomes the last-updated time; a failed parse leaves
                        // that field as it was.
                        currentItem.setLastUpdated(FeedEpisode.parsePubDate(string));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (localName.equals("guid")) {
                inGuid = false;
                // For NEWS feeds the guid becomes the file name, and the item end may still
                // replace it with the link.
                if (source == FeedType.NEWS)
                    currentItem.setFileName(textBuffer.toString().trim());

            } else if (localName.equals("duration")) {
                inDuration = false;
                String duration = textBuffer.toString().trim();

                // A value without a colon is read as seconds, e.g. "3600" becomes 3,600,000 ms
                // before formatting. Values like "01:00:00" and non-numeric text are kept as
                // written, and the result goes into the author field.
                if (duration.indexOf(":") == -1)
                    try {
                        duration = TimeFormatter.formatDuration(Integer.valueOf(duration) * 1000);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                currentItem.setAuthor(duration);
            } else if (localName.equals("link")) {
                inLink = false;
                // The link text is kept in the summary field.
                currentItem.setSummary(textBuffer.toString().trim());
            } else if (localName.equals("summary")) {
                inSummary = false;

                // Only the opening CDATA marker is put back in front of the text.
                if (inCdata)
                    textBuffer.insert(0, "<![CDATA[");

                currentItem.setItunesSummary(textBuffer.toString().trim());
            } else if (localName.equals("comments")) {
                inComments = false;
                // The comments text is stored as the file url.
                currentItem.setFileUrl(textBuffer.toString().trim());
            }
        } else if (localName.equals("description")) {
            // This is the channel-level description, reached only outside an item; it marks the
            // description done and may end the parse.
            inDescription = false;
            description = textBuffer.toString().trim();

            descriptionDone = true;
            checkFinished();
        } else if (localName.equals("author")) {
            inAuthor = false;
            author = textBuffer.toString().trim();
        } else if (localName.equals("image")) {
            // An image that ends without a url child still clears both flags, and imageDone stays
            // unset.
            inImage = false;
            inUrl = false;
        } else if (inImage && localName.equals("url")) {
            // A url counts as the channel image only while inside an image element and outside any
            // item.
            inImage = false;
            inUrl = false;
            imageUrl = textBuffer.toString().trim();

            imageDone = true;
            checkFinished();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several calls, so text is appended rather than
        // set.
        String string = new String(ch, start, length);
        if (inItem) {
            // Inside an item only the listed text elements are buffered; outside an item only
            // description, url and author are, so all other text is ignored.
            if (inTitle)
                textBuffer.append(string);
            else if (inDescription)
                textBuffer.append(string);
            else if (inPubDate)
                textBuffer.append(string);
            else if (inGuid)
                textBuffer.append(string);
            else if (inDuration)
                textBuffer.append(string);
            else if (inLink)
                textBuffer.append(string);
            else if (inSummary)
                textBuffer.append(string);
            else if (inComments)
                textBuffer.append(string);
        } else if (inDescription)
            textBuffer.append(string);
        else if (inUrl)
            textBuffer.append(string);
        else if (inAuthor)
            textBuffer.append(string);
    }

    /**
     * DefaultHandler2 receives this call only when the parser has been given it as its lexical
     * handler.
     */
    @Override
    public void startCDATA() {
        inCdata = true;
    }
}
