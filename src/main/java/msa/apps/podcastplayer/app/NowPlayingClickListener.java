/*
 * Opens the now-playing screen through the fragment's podcast activity, printing and swallowing
 * any exception on the way.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class NowPlayingClickListener implements android.view.View.OnClickListener{

    final MiniPlayerFragment fragment;

    NowPlayingClickListener(MiniPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.getPodcastActivity().onNowPlayingClick(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
