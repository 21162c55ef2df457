/*
 * Opens the edit-mode overflow popup, inflated from pod_fragment_edit_mode_overflow_menu, when the
 * overflow button is clicked. The listener holds the fragment and the button and passes itself to
 * EpisodeListOverflowItemListener. That listener then acts on the chosen item through this
 * listener's fragment field.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageButton;

import com.sydevex.app.R;

/* our overflow menu callback */
class EpisodeListOverflowClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// getActivity is null once the fragment is detached; in that case no menu is shown.
		FragmentActivity context = fragment.getActivity();
		if (context != null) {
			// The popup is anchored to the overflow button, and its item listener receives this
			// listener so it can reach the fragment.
			PopupMenu menu = new PopupMenu(context, button);
			menu.inflate(R.menu.pod_fragment_edit_mode_overflow_menu);

			menu.setOnMenuItemClickListener(new EpisodeListOverflowItemListener(this));
			menu.show();
		}

	}

	final EpisodeListFragment fragment ;
	/**
	 * The popup is anchored to this view, which is taken at construction rather than from the
	 * clicked view v.
	 */
	final ImageButton button ;
	EpisodeListOverflowClickListener(EpisodeListFragment fragment,ImageButton button) {
		this.fragment=fragment ;
		this.button=button ;
	}

}
