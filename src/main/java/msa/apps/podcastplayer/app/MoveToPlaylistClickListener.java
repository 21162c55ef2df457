/*
 * Click handler that only calls PlaylistFragment.addSelectedToPlaylist. It reads no selection
 * itself and keeps no state besides the fragment.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class MoveToPlaylistClickListener implements View.OnClickListener
{
    final PlaylistFragment fragment;

    MoveToPlaylistClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Asks the fragment for the playlist to move the selection to.
     */
    @Override
    public void onClick(View v) {
        fragment.addSelectedToPlaylist();
    }
}
