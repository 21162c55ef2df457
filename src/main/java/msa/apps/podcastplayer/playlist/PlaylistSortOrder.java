/*
 * Playlist orderings keyed by integer codes. fromCode maps any code outside 0 to 2 to MANUALLY.
 */
package msa.apps.podcastplayer.playlist;

public enum PlaylistSortOrder {
	MANUALLY(0),
	BY_SHOW(1),
	BY_PUBDATE(2);

	private int code;
	
	PlaylistSortOrder(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	public static PlaylistSortOrder fromCode(int code) {
		return code == 0 ? MANUALLY : code == 1 ? BY_SHOW : code == 2 ? BY_PUBDATE : MANUALLY;
	}
}
