/*
 * Click handler for the playlist screen. It reads the selection held statically in PlaylistAdapter
 * and hands it to PlaylistFragment.moveSelectedToBottom.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;

class MoveToBottomClickListener implements View.OnClickListener
{
    final PlaylistFragment fragment;

    MoveToBottomClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Hands the current selection to moveSelectedToBottom and selects nothing itself.
     */
    @Override
    public void onClick(View v) {
        // The selection lives in static adapter state, not in this listener. It is therefore read
        // fresh on every click.
        Collection<String> episodes = PlaylistAdapter.getSelectedIds();
        fragment.moveSelectedToBottom(episodes);
    }
}
