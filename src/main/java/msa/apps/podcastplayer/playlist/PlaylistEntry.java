package msa.apps.podcastplayer.playlist;

/**
 * Links one episode to one playlist, by both name and id. Fields are fixed at construction.
 */
public class PlaylistEntry {
	private String playlistName;
	private long playlistId;
	private long episodeId;
	
	public PlaylistEntry(String playlistName, long playlistId, long episodeId) {
		this.playlistName = playlistName;
		this.playlistId = playlistId;
		this.episodeId = episodeId;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public long getEpisodeId() {
		return episodeId;
	}

	public long getPlaylistId() {
		return playlistId;
	}
}
