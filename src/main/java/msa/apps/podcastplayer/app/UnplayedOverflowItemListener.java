/*
 * Popup menu handler for the unplayed list's overflow button. It reaches UnplayedEpisodeFragment
 * through the fragment field of the OverflowButtonClickListener it was built with, so the listener
 * and fragment must be set first.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.sydevex.app.R;

import java.util.Collection;

class UnplayedOverflowItemListener implements PopupMenu.OnMenuItemClickListener {
   final OverflowButtonClickListener clickListener;

   UnplayedOverflowItemListener(OverflowButtonClickListener overflowListener) {
      this.clickListener = overflowListener;
   }

   /**
    * Set-played passes true to removeSelectedEpisodes. Delete passes the current selection to
    * handleDelete. Any other id returns false, so it is not consumed.
    */
   public boolean onMenuItemClick(MenuItem item) {
      boolean handled = true;
      switch(item.getItemId()) {
      case R.id.action_set_played:
         this.clickListener.fragment.setSelectionPlayed(true);
         break;
      case R.id.action_edit_mode_delete:
         // The selection is read at click time and passed to handleDelete as a raw collection.
         Collection selected = this.clickListener.fragment.getSelectedEpisodes();
         this.clickListener.fragment.handleDelete(selected);
         break;
      default:
         handled = false;
      }

      return handled;
   }
}
