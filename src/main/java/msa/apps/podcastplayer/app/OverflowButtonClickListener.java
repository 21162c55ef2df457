package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageButton;

import com.sydevex.app.R;

class OverflowButtonClickListener implements View.OnClickListener {
   final ImageButton button;
   final UnplayedEpisodeFragment fragment;

   OverflowButtonClickListener(UnplayedEpisodeFragment episodeFragment, ImageButton anchorButton) {
      this.fragment = episodeFragment;
      this.button = anchorButton;
   }

   /**
    * A new popupMenu anchored on the overflow button is built on every click from the edit-mode
    * overflow menu. Its item clicks go to UnplayedOverflowItemListener.
    */
   public void onClick(View view) {
      PopupMenu popupMenu = new PopupMenu(this.fragment.getActivity(), this.button);
      popupMenu.inflate(R.menu.unplayed_episode_fragment_edit_mode_overflow_menu);
      popupMenu.setOnMenuItemClickListener(new UnplayedOverflowItemListener(this));
      popupMenu.show();
   }
}
