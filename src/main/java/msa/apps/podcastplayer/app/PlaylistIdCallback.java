/*
 * Receives the id of the playlist chosen by chooseAddToPlaylist, whether it was picked in the
 * dialog or directly.
 */
package msa.apps.podcastplayer.app;

public interface PlaylistIdCallback {
    void onPlaylistSelected(long playlistId);
}
