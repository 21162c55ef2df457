package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Attached to the imageView_ab_select_all button. The click runs runRefreshTask.
 */
class SelectAllClickListener4 implements View.OnClickListener {
   final UnplayedEpisodeFragment fragment;

   SelectAllClickListener4(UnplayedEpisodeFragment episodeFragment) {
      this.fragment = episodeFragment;
   }

   public void onClick(View view) {
      this.fragment.runRefreshTask();
   }
}
