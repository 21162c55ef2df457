/*
 * Forwards each click to UnplayedEpisodeFragment.addSelectedToPlaylist. The fragment is the only
 * state it keeps.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

/**
 * Edit-mode button that adds the selected episodes to the playlist.
 */
class UnplayedAddToPlaylistClickListener implements View.OnClickListener {
   final UnplayedEpisodeFragment fragment;

   UnplayedAddToPlaylistClickListener(UnplayedEpisodeFragment episodeFragment) {
      this.fragment = episodeFragment;
   }

   public void onClick(View view) {
      this.fragment.addSelectedToPlaylist();
   }
}
