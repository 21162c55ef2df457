/*
 * Forwards clicks to the mini player fragment's onPlayPauseClick, passing the clicked view along.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class MiniPlayerPlayClickListener implements android.view.View.OnClickListener {

    final MiniPlayerFragment fragment;

    MiniPlayerPlayClickListener(MiniPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPlayPauseClick(v);
    }
}
