/*
 * Opens an ImageSelectionDialog whose callback wraps this listener, then stretches its window to
 * match the parent in both directions (-1 is MATCH_PARENT).
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class VirtualPodcastAddClickListener implements View.OnClickListener
{
	final AddVirtualPodcastInputActivity activity;

	VirtualPodcastAddClickListener(
			AddVirtualPodcastInputActivity addVirtualPodcastInputActivity)
	{
		activity = addVirtualPodcastInputActivity;
	}

	public void onClick(View buttonView)
	{
		ImageSelectionDialog imageSelectionDlg = new ImageSelectionDialog(
				activity, new DownloadFolderCallback(this));

		imageSelectionDlg.show();
		imageSelectionDlg.getWindow().setLayout(-1, -1);
	}
}
