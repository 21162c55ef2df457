package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Holds only the owner. Each click is handled entirely by the fragment.
 */
class PauseClickListener implements View.OnClickListener {
    final NowPlayingFragment owner;

    PauseClickListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void onClick(final View view) {
        owner.onBackwardClick(view);
    }
}
