/*
 * Handles items picked from the edit-mode overflow popup, turning each into a call on the episode
 * list fragment reached through the parent click listener. The calls mark the selection played or
 * unplayed, or delete the selected episodes. The returned flag is true only for those three ids.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.sydevex.app.R;

import java.util.Collection;

/** the lisenter for our menu items */
class EpisodeListOverflowItemListener implements PopupMenu.OnMenuItemClickListener {

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean succes = true;
		switch (item.getItemId()) {

		// setSelectionPlayed takes true for played and false for unplayed.
		case R.id.action_set_played:
			parent.fragment.setSelectionPlayed(true);
			break;
		case R.id.action_set_unplayed:
			parent.fragment.setSelectionPlayed(false);
			break;

		case R.id.action_delete_eiposde:

			// Deletes whatever the fragment currently has selected.
			Collection<String> list = (Collection) parent.fragment.getSelectedEpisodes();
			parent.fragment.handleDelete(list);
			break;

		// Other ids return false, leaving the click unhandled.
		default:
			succes = false;
		}
		return succes;
	}
	final EpisodeListOverflowClickListener parent ;
	EpisodeListOverflowItemListener(EpisodeListOverflowClickListener parent) {
		this.parent=parent ;
	}

}
