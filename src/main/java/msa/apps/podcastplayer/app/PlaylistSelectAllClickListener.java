/*
 * Forwards each click, without looking at the view, to PlaylistFragment.toggleSelectAll. The
 * fragment is the only state it holds.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class PlaylistSelectAllClickListener implements View.OnClickListener
{
    final PlaylistFragment fragment;

    PlaylistSelectAllClickListener(PlaylistFragment fragment) {this.fragment = fragment;}

    /**
     * Forwards the tap to the fragment's toggleSelectAll, which selects all or nothing.
     */
    @Override
    public void onClick(View v) {
        fragment.toggleSelectAll();
    }
}
