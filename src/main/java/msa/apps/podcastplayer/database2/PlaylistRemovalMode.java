/*
 * Playlist handling for removed downloads, with stored int codes; fromCode maps 0 to delete, and 1
 * or any other code to keep.
 */
package msa.apps.podcastplayer.database2;

public enum PlaylistRemovalMode {
	DELETE_IN_PLAYLIST(0), KEEP_IN_PLAYLIST(1);
	private int code;

	private PlaylistRemovalMode(int c) {
		code = c;
	}

	public int getCode() {
		return code;
	}

	public static PlaylistRemovalMode fromCode(int c) {
		if (c == 0)
			return DELETE_IN_PLAYLIST;
		if (c == 1)
			return KEEP_IN_PLAYLIST;
		return KEEP_IN_PLAYLIST;
	}
};
