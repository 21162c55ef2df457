/*
 * Adds a batch of episode uuids to one playlist on a pooled thread. On completion it clears the
 * shared selection, refreshes the list and selection count, and reports how many items were added.
 */
package msa.apps.podcastplayer.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import msa.apps.podcastplayer.adapter.DownloadListAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.playlist.PlaylistEntry;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class AddToPlaylistTask extends ThreadPoolTask {

	final AddToPlaylistListener parent;

	final long id;

	AddToPlaylistTask(AddToPlaylistListener parent, long id) {
		super();
		this.parent = parent;
		this.id = id;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return addItemsToPlaylist();
	}

	@Override
	protected void onPostExecute(Object result) {
		onItemsAdded((Void) result);

	}

	protected Void addItemsToPlaylist(Void... arg0) {
		try {
			long orderNum;
			String itemId;
			List entries = new ArrayList();
			// Each element is cast to a String uuid and gets its publish date in seconds as its
			// order number. All entries then go to the playlist manager in one call.
			for (Iterator it = parent.collection.iterator(); it.hasNext();) {
				itemId = (String) it.next();
				orderNum = DbManager.INSTANCE.episodeTable.getPubDateInSecond(itemId);
				entries.add(new PlaylistEntry(itemId, orderNum, id));
			}
			PlaylistManager.INSTANCE.addItems(entries);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always null, and the completion step does not use it.
		return null;
	}

	protected void onItemsAdded(Void result) {
		DownloadListAdapter.clearSelected();
		parent.fragment.onDownloadStateChanged();
		parent.fragment.updateSelectionCount();
		try {
			// With three items the message reads "3 items have been added to playlist"; a single
			// item gets the fixed singular text.
			if (parent.collection.size() > 1) {
				parent.fragment.showInfoMessage(parent.collection.size() + " items have been added to playlist");
			} else {
				parent.fragment.showInfoMessage("One item has been added to playlist");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
