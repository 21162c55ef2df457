/*
 * PlaylistIdCallback for the playlist screen. When a target id arrives, it pairs the static
 * PlaylistAdapter selection with that id and passes both to
 * PlaylistFragment.moveEpisodesToPlaylist.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;

class MoveToPlaylistListener implements PlaylistIdCallback
{
    final PlaylistFragment fragment;

    MoveToPlaylistListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Moves the current selection to the playlist whose id was chosen.
     */
    @Override
    public void onPlaylistSelected(long id) {
        // The selection is read at the moment the id is delivered, so any changes made before that
        // moment are included.
        Collection episodes = PlaylistAdapter.getSelectedIds();
        fragment.moveEpisodesToPlaylist(episodes, id);
    }
}
