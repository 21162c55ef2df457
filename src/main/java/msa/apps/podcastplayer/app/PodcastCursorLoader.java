/*
 * Loads the podcast cursor for the category screen. It chooses the query from static state on
 * PodcastCategoryFragment: an active search, the subscriptions genre, or any other selected genre.
 * Callers must set that state before the loader restarts.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Category;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.SubscriptionManager;

public final class PodcastCursorLoader extends CursorLoader {
    public PodcastCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            // Search takes priority over the selected genre, and this branch leaves genres
            // unchanged.
            if (PodcastCategoryFragment.searchActive) {
                cursor = DbManager.INSTANCE.categoryTable.searchCategories(PodcastCategoryFragment.getSearchText(), 0, FeedType.PODCAST);
            } else if (PodcastCategoryFragment.mySubscriptionsGenre.equals(PodcastCategoryFragment.selectedGenre)) {
                cursor = SubscriptionManager.Instance.loadFeeds(Category.CATEGORY_POD.getFeedType());
                // Both non-search branches also refresh the shared genres list as a side effect of
                // loading.
                PodcastCategoryFragment.genres = DbManager.INSTANCE.categoryTable.getGenres(Category.CATEGORY_POD.getFeedType());
            } else {
                cursor = SubscriptionManager.Instance.queryFeeds(Category.CATEGORY_POD.getFeedType(), PodcastCategoryFragment.selectedGenre);
                PodcastCategoryFragment.genres = DbManager.INSTANCE.categoryTable.getGenres(Category.CATEGORY_POD.getFeedType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Touch the count so the cursor window is filled on the loader thread
        if (cursor != null) {
            cursor.getCount();
        }
        // Null is returned when the query threw, because the exception is only logged.
        return cursor;
    }
}
