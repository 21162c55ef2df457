/*
 * Looks up a podcast feed in the background. doInBackground loads its details through the
 * activity, and onPostExecute either fills the input form with them or reports that nothing was
 * found. An exception while loading is printed and becomes a null result, which takes the
 * not-found path.
 */
package msa.apps.podcastplayer.app;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class PodcastLookupTask extends ThreadPoolTask {
	final UserPodcastInputActivity activity;
	final String url;

	PodcastLookupTask(UserPodcastInputActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchPodcastInfo();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because fetchPodcastInfo returns only a PodcastInfo or null.
		showPodcastInfo((PodcastInfo) result);
	}

	protected PodcastInfo fetchPodcastInfo(Void... params) {
		PodcastInfo info = null;
		try {
			info = activity.loadFeedInfo(activity.getApplicationContext(), url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return info;
	}

	protected void showPodcastInfo(PodcastInfo info) {
		if (info != null) {
			// On success the add button and info table appear, the fetch layout is hidden, and the
			// looked-up URL is copied into the feed field.
			activity.addButton.setVisibility(View.VISIBLE);
			activity.infoTable.setVisibility(View.VISIBLE);
			activity.fetchLayout.setVisibility(View.GONE);
			activity.xmlInput.setText(url);
			activity.titleInput.setText(info.title);
			activity.networkInput.setText(info.author);
			activity.imageInput.setText(info.imageUrl);
			activity.descriptionInput.setText(info.description);
		} else {
			// Only the progress bar is hidden here; the fetch layout stays visible.
			activity.progressBar.setVisibility(View.GONE);
			try {
				SnackbarHelper.show(activity.findViewById(android.R.id.content),
						activity.getString(R.string.no_podcast_found_), Snackbar.LENGTH_SHORT, MessageType.Info);
			} catch (Exception ex) {
				// A failure to show the snackbar is only printed.
				ex.printStackTrace();
			}
		}
	}
}
