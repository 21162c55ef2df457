/*
 * Forwards a click on the action bar's add-to-playlist button to the fragment, which offers the
 * currently selected downloads for a playlist.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class AddToPlaylistClickListener implements View.OnClickListener {
	final DownloadListFragment fragment;
	AddToPlaylistClickListener(DownloadListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.addSelectedToPlaylist();
	}
}
