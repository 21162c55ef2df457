/*
 * Plain holder whose package-private fields are written from its own package and read through
 * getters that return the stored references, each field through one or two getters.
 */
package msa.apps.podcastplayer.media;

import java.util.ArrayList;

import msa.apps.podcastplayer.feed.FeedEpisode;

/**
 * What one feed fetch gave: the parsed episodes and the channel's description, image URL and
 * author. EpisodeLoader fills the fields directly.
 */
public class FeedParseResult {
	ArrayList items;
	String description;
	String imageUrl;
	String author;

	/**
	 * The loader argument is not kept; every field stays null until set.
	 */
	FeedParseResult(EpisodeLoader loader) {
	}

	public ArrayList getItems() {
		return items;
	}

	public ArrayList<FeedEpisode> getEpisodes() {
		// Same list as getItems, returned unchecked; its elements are not checked here.
		return items;
	}

	/** The channel image URL, as stored in pod.image. */
	public String getLink() {
		return imageUrl;
	}

	public String getImagePath() {
		// Same value as getLink.
		return imageUrl;
	}

	/** The channel description, as stored in pod.description. */
	public String getTitle() {
		return description;
	}

	public String getAcceptedDate() {
		// Same value as getTitle.
		return description;
	}

	/** The channel author. */
	public String getImage() {
		return author;
	}
}
