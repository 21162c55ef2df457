/*
 * Background loader for the radio list that picks its query from the fragment's static state:
 * search results when searching is set, all radio feeds when the genre equals the all-genres
 * label, and otherwise feeds filtered by the selected genre. The two non-search branches also
 * refresh the shared genre list, while search leaves it as it was.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Category;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.SubscriptionManager;

public final class RadioCursorLoader extends android.support.v4.content.CursorLoader {

        public RadioCursorLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
    
            Cursor newCursor = null; 
            try {
                if (RadioCategoryFragment.searching) {
                    newCursor = DbManager.INSTANCE.categoryTable.searchCategories(RadioCategoryFragment.getSearchQuery(),
                            0, FeedType.RADIO);
                } else if (RadioCategoryFragment.allGenresLabel.equals(RadioCategoryFragment.selectedGenre)) {
                    newCursor = SubscriptionManager.Instance.loadFeeds(Category.CATEGORY_RADIO
                            .getFeedType());
                    RadioCategoryFragment.genres = DbManager.INSTANCE.categoryTable.getGenres(
                            Category.CATEGORY_RADIO.getFeedType());
                } else {
                    newCursor = SubscriptionManager.Instance.queryFeeds(Category.CATEGORY_RADIO
                            .getFeedType(), RadioCategoryFragment.selectedGenre);
                    RadioCategoryFragment.genres = DbManager.INSTANCE.categoryTable.getGenres(
                            Category.CATEGORY_RADIO.getFeedType());
                }
            } catch (Exception e) {
                // Any failure is only logged, so the loader delivers a null cursor.
                e.printStackTrace();
            }
                
            // Ensure the cursor window is filled.
            if (newCursor != null) {
                // Counting on the loader thread does the costly first fill here rather than when
                // the list binds rows.
                newCursor.getCount();
            }
    
            return newCursor;
        }
    }
