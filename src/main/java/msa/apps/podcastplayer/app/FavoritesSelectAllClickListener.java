/*
 * Forwards every click on the view it is attached to, unchanged, to
 * FavoriteEpisodeFragment.toggleSelectAll. The only state it keeps is the fragment given at
 * construction.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * The select-all button here only calls toggleSelectAll.
 */
class FavoritesSelectAllClickListener implements View.OnClickListener {
    FavoritesSelectAllClickListener(FavoriteEpisodeFragment fragment) {
        this.fragment = fragment;
    }

    final FavoriteEpisodeFragment fragment;

    @Override
    public void onClick(View v) {
        this.fragment.toggleSelectAll();
    }
}
