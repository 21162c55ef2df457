package msa.apps.podcastplayer.audio;

/**
 * Plain data holder for one media entry. Its fields stay null or 0 until set.
 */
public class MediaItem {
	private String title;
	
	private long id;
	
	private String url;
	
	private String localPath;
	
	private long duration;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * The database fills title with the network, which is the artist.
	 */
	public String getArtist() {
		return title;
	}

	/**
	 * The database fills url with the podcast or station title, which is the album.
	 */
	public String getAlbum() {
		return url;
	}

	public long getDuration() {
		return duration;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
