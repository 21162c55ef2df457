package msa.apps.podcastplayer.app;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
    final PlaylistFragment fragment;

    RefreshClickListener(PlaylistFragment fragment) {this.fragment = fragment;}

    /**
     * Forwards the tap to the fragment's onRefreshButtonClicked.
     */
    @Override
    public void onClick(View v) {
        fragment.toggleEditMode();
    }
}
