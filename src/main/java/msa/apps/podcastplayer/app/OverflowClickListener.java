/*
 * Opens the edit-mode overflow popup anchored to the overflow button on each click. Item choices
 * go to OverflowMenuItemListener, which reaches the fragment through this listener's fragment
 * field.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageButton;

import com.sydevex.app.R;

class OverflowClickListener implements View.OnClickListener{
	OverflowClickListener(FavoriteEpisodeFragment fragment, ImageButton butt){
		this.fragment=fragment;
		this.button=butt;
	}
	
    final FavoriteEpisodeFragment fragment;
    final ImageButton button;
    
    @Override
	public void onClick(View view) {
		PopupMenu popup = new PopupMenu(this.fragment.getActivity(), button);
		popup.inflate(
				R.menu.favorite_episode_fragment_edit_mode_overflow_menu);
		popup.setOnMenuItemClickListener(new OverflowMenuItemListener(this));
		popup.show();
	}
}
