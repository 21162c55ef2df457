package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Picks its cursor from DiscoverFragment statics: search results while a search is
 * pending, every subscription of the current category for the subscriptions label, otherwise the selected
 * genre's podcasts.
 */
public final class CategoryLoader extends android.support.v4.content.CursorLoader {
  public CategoryLoader(final Context context) {
    super(context);
  }

  @Override
  public Cursor loadInBackground() {
    Cursor cursor = null;
    try {
      if (DiscoverFragment.searchPending) {
        // A search is limited to the current category type, and leaves the genre list untouched.
        cursor = DbManager.INSTANCE.categoryTable.searchCategories(DiscoverFragment.getSearchText(), 0, AppPreferences.getCategoryType().getFeedType());
      } else if (DiscoverFragment.allGenresLabel.equals(DiscoverFragment.selectedGenre)) {
        cursor = SubscriptionManager.Instance.loadFeeds(AppPreferences.getCategoryType().getFeedType());
        // Outside a search, the genre list is refreshed as a side effect of loading.
        DiscoverFragment.genres = DbManager.INSTANCE.categoryTable.getGenres(AppPreferences.getCategoryType()
            .getFeedType());
      } else {
        cursor = SubscriptionManager.Instance.queryFeeds(AppPreferences.getCategoryType()
            .getFeedType(), DiscoverFragment.selectedGenre);
        DiscoverFragment.genres = DbManager.INSTANCE.categoryTable.getGenres(AppPreferences.getCategoryType()
            .getFeedType());
      }
    } catch (Exception e) {
      // Any query failure is only logged, and the loader then returns a null cursor.
      e.printStackTrace();
    }
    if (cursor != null) {
      // Touch the count so the cursor is filled on the loader thread
      cursor.getCount();
    }
    return cursor;
  }
}
