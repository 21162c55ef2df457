/*
 * Keeps the unplayed list's edit mode in step with the expandable edit menu item of
 * UnplayedEpisodeFragment. Expanding turns the shared title-list edit flag on, drops any
 * selection, hides the fragment's menu, redraws the rows and refreshes the selection count.
 * Collapsing turns the flag off, drops the selection, shows the menu again and redraws. Each
 * callback returns true, so the item may expand or collapse.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import msa.apps.podcastplayer.adapter.PodcastTitleListAdapter;
import msa.apps.podcastplayer.settings.AppPreferences;

class EditModeExpandListener implements MenuItemCompat.OnActionExpandListener {
   final UnplayedEpisodeFragment fragment;

   EditModeExpandListener(UnplayedEpisodeFragment episodeFragment) {
      this.fragment = episodeFragment;
   }

   public boolean onMenuItemActionExpand(MenuItem item) {
      AppPreferences.setTitleListEditMode(true);
      this.fragment.clearSelection();
      this.fragment.setMenuVisible(false);

      try {
         // The adapter is redrawn so rows pick up the changed edit flag; a failed cast is printed
         // and the remaining steps still run.
         PodcastTitleListAdapter adapter = (PodcastTitleListAdapter)this.fragment.getEpisodeAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.fragment.updateSelectionCount();
      return true;
   }

   public boolean onMenuItemActionCollapse(MenuItem item) {
      AppPreferences.setTitleListEditMode(false);
      this.fragment.clearSelection();
      this.fragment.setMenuVisible(true);

      try {
         PodcastTitleListAdapter adapter = (PodcastTitleListAdapter)this.fragment.getEpisodeAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }
}
