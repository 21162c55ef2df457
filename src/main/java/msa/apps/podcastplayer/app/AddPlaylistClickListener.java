/*
 * Forwards each click to the fragment's addSelectedToPlaylist method; FavoriteEpisodeFragment
 * attaches it to the add-playlist action-bar button.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class AddPlaylistClickListener implements View.OnClickListener {
    AddPlaylistClickListener(FavoriteEpisodeFragment fragment) {
        this.fragment = fragment;
    }

    final FavoriteEpisodeFragment fragment;

    @Override
    public void onClick(View v) {
        this.fragment.addSelectedToPlaylist();
    }
}
