package msa.apps.podcastplayer.app;

import android.view.View;

class FilterClickListener implements View.OnClickListener
{
    final PlaylistFragment fragment;

    FilterClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the fragment's filter dialog on tap.
     */
    @Override
    public void onClick(View v) {
        fragment.addSelectedToPlaylist();
    }
}
