/*
 * Opens the podcast behind a tapped row. The row's cursor is read into a Podcast and stored as the
 * current podcast type, and the activity is asked to show that podcast's view type.
 */
package msa.apps.podcastplayer.app;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;

class PodcastItemClickListener implements AdapterView.OnItemClickListener {
    final PodcastCategoryFragment owner;

    PodcastItemClickListener(PodcastCategoryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Podcast podcast = null;
        try {
            podcast = DbManager.INSTANCE.categoryTable.readCategory((Cursor) adapterView.getItemAtPosition(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when reading failed, so setPodcastType can receive null; only the view
        // switch is skipped in that case.
        AppPreferences.setPodcastType(podcast);
        if (podcast != null) {
            // Set before showView, so the flag is already raised when the podcast screen opens.
            owner.suppressSearch = true;
            owner.getPodcastActivity().showView(podcast.getViewType(), false);
        }
    }
}
