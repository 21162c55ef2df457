/*
 * Reads a podcast feed's channel-level title, author, description and image URL with SAX, stopping
 * at the first item. startElement sets an in-element flag and clears the shared builder,
 * characters appends text while a flag is set, and endElement trims the builder into the matching
 * field. Parsing ends by throwing ItemFoundException from startElement, so a caller must treat
 * that exception as normal completion and read the getters afterwards.
 */
package msa.apps.podcastplayer.app;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PodcastFeedHandler extends DefaultHandler {
    private String title;
    private String author = null;
    private String description;
    protected boolean inTitle;
    protected boolean inDescription;
    protected boolean inImage;
	protected boolean inAuthor;
    private String imageUrl = null;
    protected boolean inUrl;
    final UserPodcastInputActivity activity;

    public PodcastFeedHandler(UserPodcastInputActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * One builder holds the text of whichever tracked element is open; each tracked start clears
     * it first.
     */
    private StringBuilder builder;

    public String getTitle() {
        return title;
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

    @Override
    public void startDocument() {
        inTitle = false;
        this.inDescription = false;
        this.inImage = false;
        this.inUrl = false;
		inAuthor = false;
        title = null;
        imageUrl = null;
        description = null;
        builder = new StringBuilder();

    }

    @Override
    public void endDocument() {
        // The builder exists only between startDocument and endDocument.
        builder = null;

    }

    @Override
    public void startElement(
            String namespaceURI,
            String localName,
            String qName,
            Attributes attr) throws ItemFoundException {

        // Throwing here ends parsing at the first episode, so episode titles and descriptions
        // never overwrite the channel's values.
        if (localName.equals("item")) { // scanning complete
            throw new ItemFoundException(activity);
        } else if (localName.equals("title")) {
            this.inTitle = true;
            builder.setLength(0);
        } else if (localName.equals("description")) {
            this.inDescription = true;
            builder.setLength(0);
        } else if (localName.equals("image")) {
            this.inImage = true;
            // An image element may carry its URL as an href attribute; if present it is taken at
            // once, and a later url child overrides it.
            String imageLink = attr.getValue( "href" );
            if( imageLink != null)
                this.imageUrl = attr.getValue( "href" );
        } else if (localName.equals("url")) {
            this.inUrl = true;
            builder.setLength(0);

		} else if (localName.equals("author")) {
			this.inAuthor = true;
			builder.setLength(0);
		}
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        if (localName.equals("description")) {
            this.inDescription = false;
            this.description = builder.toString().trim();
        } else if( localName.equals("image")){
          this.inImage = false;
          this.inUrl = false;
        }
        else if( ! this.inImage && localName.equals("title")){
          this.inTitle = false;
          this.title = builder.toString().trim();
		} else if (!this.inImage && localName.equals("author")) {
			this.inAuthor = false;
			this.author = builder.toString().trim();
		}
		else if( this.inImage == true
             && localName.equals("url") ){
          this.inImage = false;
					this.inUrl = false;
          this.imageUrl = builder.toString().trim();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String tempString = new String(ch, start, length);
        // Each text chunk is appended once, even if several flags are set; flags are checked in
        // the order description, url, title, author.
        if (inDescription)
            builder.append(tempString);
        else if( inUrl )
            builder.append(tempString);
        else if (inTitle)
            builder.append(tempString);
         else if (inAuthor)
             builder.append(tempString);
    }

}
