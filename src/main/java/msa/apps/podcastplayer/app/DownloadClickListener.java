/*
 * Forwards each click to the fragment's downloadSelectedItems method; FavoriteEpisodeFragment
 * attaches it to the item-download action-bar button.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    DownloadClickListener(FavoriteEpisodeFragment fragment) {
        this.fragment = fragment;
    }

    final FavoriteEpisodeFragment fragment;

    @Override
    public void onClick(View v) {
        this.fragment.downloadSelectedItems();
    }
}
