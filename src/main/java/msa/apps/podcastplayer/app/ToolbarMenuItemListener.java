/*
 * Routes toolbar menu clicks to the fragment's onMenuItemSelected and returns its result as
 * whether the click was handled.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class ToolbarMenuItemListener implements Toolbar.OnMenuItemClickListener {
	final BasePodcastFragment fragment;

	ToolbarMenuItemListener(BasePodcastFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return fragment.onMenuItemSelected(item);
	}
}
