package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * The select-all button here only calls runRefreshTask.
 */
class SelectAllClickListener2 implements View.OnClickListener {
    SelectAllClickListener2(FavoriteEpisodeFragment fragment) {
        this.fragment = fragment;
    }

    final FavoriteEpisodeFragment fragment;

    @Override
    public void onClick(View v) {
        this.fragment.runRefreshTask();
    }
}
