/*
 * Forwards a click on the action bar's select-all button to the fragment, whose selectAll starts a
 * ToggleDownloadModeTask on the pool.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
	final DownloadListFragment fragment;

	SelectAllClickListener(DownloadListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selectAll();
	}
}
