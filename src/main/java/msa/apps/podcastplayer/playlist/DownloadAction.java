/*
 * Whether a download is deleted or kept, keyed by integer code. fromCode maps every code except 0
 * to KEEP_DOWNLOAD.
 */
package msa.apps.podcastplayer.playlist;

public enum DownloadAction {
	DELETE_DOWNLOAD(0),
	KEEP_DOWNLOAD(1);

	private int code;

	DownloadAction(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static DownloadAction fromCode(int code) {
		return code == 0 ? DELETE_DOWNLOAD : code == 1 ? KEEP_DOWNLOAD : KEEP_DOWNLOAD;
	}
}
