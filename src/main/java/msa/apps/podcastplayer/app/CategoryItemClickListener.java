/*
 * List item handler that turns the clicked cursor row into a Podcast, stores it as the current
 * podcast type, and opens the view that the podcast asks for.
 */
package msa.apps.podcastplayer.app;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
  final DiscoverFragment fragment;

  CategoryItemClickListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View arg1, int position,
      long id) {
    Podcast podcast = null;
    try {
      final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
      podcast = DbManager.INSTANCE.categoryTable.readCategory(cursor);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs even when reading the row failed, so the stored podcast type may be set to null.
    AppPreferences.setPodcastType(podcast);
    if (podcast != null) {
      // Makes the search box skip filtering on its next text change; SearchQueryListener checks
      // this flag and clears it.
      fragment.reloadNeeded = true;
      ViewType type = podcast.getViewType();
      fragment.getPodcastActivity().showView(type, false);
    }
  }
}
