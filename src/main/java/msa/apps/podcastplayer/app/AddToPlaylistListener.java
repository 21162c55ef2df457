/*
 * Receives the playlist picked for a multi-item selection and hands the work, with the item uuids,
 * to a pooled background task.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

class AddToPlaylistListener implements PlaylistIdCallback {

	final DownloadListFragment fragment;

	final Collection collection;

	AddToPlaylistListener(DownloadListFragment fragment, Collection collection) {
		this.fragment = fragment;
		this.collection = collection;
	}

	@Override
	public void onPlaylistSelected(long id) {
		new AddToPlaylistTask(this, id).executeOnPool((Object[]) new Void[0]);
	}
}
