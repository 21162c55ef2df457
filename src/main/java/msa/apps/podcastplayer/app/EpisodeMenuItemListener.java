/*
 * Popup menu handler for one episode row. It maps menu item ids to fragment or download-manager
 * actions and reports whether the id was handled.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.sydevex.app.R;

import java.util.ArrayList;
import java.util.Collection;

import msa.apps.podcastplayer.adapter.PodcastListAdapter;
import msa.apps.podcastplayer.database2.DownloadManager;

class EpisodeMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean succes = true;
		switch (item.getItemId()) {

		case R.id.action_episode_info:
			try {
				fragment.showDescription(episodeUrl);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			break;
		case R.id.action_episode_download:
			try {
				// This item removes the episode's existing downloads and resets the row's progress
				// override to 0. It redraws the list only when that row is on screen.
				DownloadManager.INSTANCE.deleteDownloads(episodeUrl);
				PodcastListAdapter.putProgressOverride(episodeUrl, 0);
				if (PodcastListAdapter.isVisibleId(episodeUrl)) {
					fragment.refreshAdapter();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
			
		case R.id.action_episode_delete_episode:
			// Delete takes a collection, so the single URL is wrapped in a one-element list.
			Collection<String> list = new ArrayList<String>();
			list.add(episodeUrl);
			fragment.handleDelete(list);
			break;

		case R.id.action_episode_set_played:
			fragment.updateFeed(episodeUrl);
			break;
			
				
		case R.id.action_episode_share:
			fragment.showShareOptions(episodeUrl);
			break;

		default:
			// Unknown ids return false, which reports the click as unhandled.
			succes = false;
		}
		return succes;
	}

	final EpisodeListFragment fragment ;
	final String episodeUrl ;

	EpisodeMenuItemListener(EpisodeListFragment fragment,final String episodeUrl){
		this.fragment =fragment ;
		this.episodeUrl=episodeUrl ;
	}


}
