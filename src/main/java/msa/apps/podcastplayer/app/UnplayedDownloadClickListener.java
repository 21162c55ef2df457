/*
 * Forwards each click to UnplayedEpisodeFragment.downloadSelectedItems. The fragment is the only
 * state it keeps.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Edit-mode button that downloads the selected episodes.
 */
class UnplayedDownloadClickListener implements View.OnClickListener {
   final UnplayedEpisodeFragment fragment;

   UnplayedDownloadClickListener(UnplayedEpisodeFragment episodeFragment) {
      this.fragment = episodeFragment;
   }

   public void onClick(View view) {
      this.fragment.downloadSelectedItems();
   }
}
