/*
 * Handles a choice from the long-press dialog for one download. The clicked value is matched
 * against menu item ids to pause, resume, delete, add to a playlist or redownload that uuid.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.Collection;

class LongPressMenuListener implements DialogInterface.OnClickListener {

	final DownloadListFragment fragment;

	final String itemId;

	LongPressMenuListener(DownloadListFragment fragment, String itemId) {
		this.fragment = fragment;
		this.itemId = itemId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A value that matches no case does nothing.
		switch (which) {
		case R.id.action_longpress_pause_download:
			fragment.sendDownloadRequest(new String[] { itemId });
			break;
		case R.id.action_longpress_resume_download:
			fragment.resumeDownloads(new String[] { itemId });
			break;
		case R.id.action_longpress_delete_download:
			// Delete wraps the single uuid in a collection, so it goes through the same
			// confirmation as a multi-item delete.
			Collection collection = new ArrayList();
			collection.add(itemId);
			fragment.confirmDelete(collection);
			break;
		case R.id.action_longpress_add_to_playlist:
			fragment.onAddToPlaylistClick(itemId);
			break;
		case R.id.action_longpress_redownload:
			fragment.runInBackground(new String[] { itemId });
			break;
		}
	}
}
