/*
 * Click handler that reads the selection held statically in PlaylistAdapter and passes it to
 * PlaylistFragment.moveSelectedToTop. The fragment is its only state.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;

class MoveToTopClickListener implements View.OnClickListener
{
    final PlaylistFragment fragment;

    MoveToTopClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes only the current selection, which may be empty, to moveSelectedToTop.
     */
    @Override
    public void onClick(View v) {
        // The selection is read at click time from static adapter state, not cached in this
        // listener.
        Collection<String> episodes = PlaylistAdapter.getSelectedIds();
        fragment.moveSelectedToTop(episodes);
    }
}
