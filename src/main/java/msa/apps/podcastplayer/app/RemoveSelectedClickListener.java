/*
 * Click handler that reads the static PlaylistAdapter selection and passes it to
 * PlaylistFragment.deleteSelectedEpisodes. The fragment is its only state.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;

class RemoveSelectedClickListener implements View.OnClickListener
{
    final PlaylistFragment fragment;

    RemoveSelectedClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes the current selection, which may be empty, to the remove dialog.
     */
    @Override
    public void onClick(View v) {
        // Read at click time, so the dialog gets whatever is selected at the moment of the tap.
        Collection<String> episodes = PlaylistAdapter.getSelectedIds();
        fragment.deleteSelectedEpisodes(episodes);
    }
}
