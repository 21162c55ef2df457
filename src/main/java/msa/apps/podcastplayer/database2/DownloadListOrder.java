/*
 * Download list sort orders with int codes; fromCode maps 1 to by-show and any other code to
 * by-date.
 */
package msa.apps.podcastplayer.database2;

public enum DownloadListOrder {
	DLIST_BY_DATE(0), DLIST_BY_SHOW(1);
	private int code;

	private DownloadListOrder(int c) {
		code = c;
	}

	public int getCode() {
		return code;
	}

	public static DownloadListOrder fromCode(int c) {
		return  c == 1 ? DLIST_BY_SHOW : DLIST_BY_DATE;
	}
}
