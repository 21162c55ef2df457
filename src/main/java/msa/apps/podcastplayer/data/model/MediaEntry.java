/*
 * Plain holder for a media item's title, length and path, with a getter and setter for each field
 * and no validation.
 */
package msa.apps.podcastplayer.data.model;

public class MediaEntry {
	private String title;
	private long length;
	private String path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
