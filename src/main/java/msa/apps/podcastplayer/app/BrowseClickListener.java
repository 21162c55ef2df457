/*
 * On click, opens an image selection dialog for the podcast input activity, with a
 * PodcastFolderCallback that writes the chosen file path into the image field.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.view.ViewGroup;

class BrowseClickListener implements View.OnClickListener {

    final UserPodcastInputActivity activity;

    BrowseClickListener(UserPodcastInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImageSelectionDialog dialog = new ImageSelectionDialog(activity,new PodcastFolderCallback(this));
        dialog.show();
        // The layout is set after show(), which makes the dialog fill the screen in both
        // directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
