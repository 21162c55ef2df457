/*
 * Forwards clicks on its view to the mini player fragment's onNextClick, passing the clicked view.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class MiniPlayerViewClickListener implements android.view.View.OnClickListener{

    final MiniPlayerFragment fragment;

    MiniPlayerViewClickListener(MiniPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onNextClick(v);
    }

}
