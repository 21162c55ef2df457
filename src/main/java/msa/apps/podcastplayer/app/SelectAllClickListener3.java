package msa.apps.podcastplayer.app;

import android.view.View;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;

class SelectAllClickListener3 implements View.OnClickListener
{
    final PlaylistFragment fragment;

    SelectAllClickListener3(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Hands the current selection to processSelectedEpisodes and selects nothing itself.
     */
    @Override
    public void onClick(View v) {
        Collection<String> episodes = PlaylistAdapter.getSelectedIds();
        fragment.moveSelectedToBottom(episodes);
    }
}
