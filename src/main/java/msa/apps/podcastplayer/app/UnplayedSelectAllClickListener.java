/*
 * Forwards each click to UnplayedEpisodeFragment.toggleSelectAll. The fragment is the only state
 * it keeps.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Attached to the imageView_ab_select_all button. The click runs toggleSelectAll.
 */
class UnplayedSelectAllClickListener implements View.OnClickListener {
   final UnplayedEpisodeFragment fragment;

   UnplayedSelectAllClickListener(UnplayedEpisodeFragment episodeFragment) {
      this.fragment = episodeFragment;
   }

   public void onClick(View view) {
      this.fragment.toggleSelectAll();
   }
}
