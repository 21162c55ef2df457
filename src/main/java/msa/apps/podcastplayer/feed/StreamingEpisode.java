/*
 * Adds a resume position and a stream URL to a feed episode. Built from another episode, it
 * deep-copies that episode's enclosure and data but starts the resume position at 0 and the stream
 * URL at null, even when the source is itself a streaming episode.
 */
package msa.apps.podcastplayer.feed;

public class StreamingEpisode extends FeedEpisode {
	private long resumePosition;
	private String streamUrl;

	public StreamingEpisode() {
		this.resumePosition = 0L;
	}

	public StreamingEpisode(FeedEpisode episode) {
		super(episode);
		this.resumePosition = 0L;
	}

	public long getResumePosition() {
		return this.resumePosition;
	}

	public void setResumePosition(long value) {
		this.resumePosition = value;
	}

	public String getStreamUrl() {
		return this.streamUrl;
	}

	public void setStreamUrl(String value) {
		this.streamUrl = value;
	}
}
