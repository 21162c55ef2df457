package msa.apps.podcastplayer.playlist;

/**
 * Links one episode, by its uuid, to one playlist tag, with its publication time for ordering.
 * Fields are fixed at construction.
 */
public class PlaylistEntry {
	private String episodeUuid;
	private long pubDateInSecond;
	private long playlistTagId;
	
	public PlaylistEntry(String episodeUuid, long pubDateInSecond, long playlistTagId) {
		this.episodeUuid = episodeUuid;
		this.pubDateInSecond = pubDateInSecond;
		this.playlistTagId = playlistTagId;
	}

	public String getEpisodeUuid() {
		return episodeUuid;
	}

	public long getPlaylistTagId() {
		return playlistTagId;
	}

	public long getPubDateInSecond() {
		return pubDateInSecond;
	}
}
