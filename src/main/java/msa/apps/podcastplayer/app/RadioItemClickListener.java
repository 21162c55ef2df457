/*
 * On a row tap, reads the podcast from the cursor at that position, stores it as the current
 * podcast type in preferences, and asks the activity to show the view type that podcast declares.
 */
package msa.apps.podcastplayer.app;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

class RadioItemClickListener implements AdapterView.OnItemClickListener {
        final RadioCategoryFragment fragment;

        RadioItemClickListener(RadioCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    
            Podcast itunesPodcast = null;
            try {
                Cursor c = (Cursor) adapterView.getItemAtPosition(position);
                itunesPodcast = DbManager.INSTANCE.categoryTable.readCategory(c);
            } catch (Exception e) {
                // A read failure is only logged and leaves itunesPodcast null.
                e.printStackTrace();
            }
    
            // This runs before the null check, so preferences receive null when the row could not
            // be read.
            AppPreferences.setPodcastType(itunesPodcast);
            if (itunesPodcast != null) {
                fragment.pendingRefresh = true;
                ViewType viewType = itunesPodcast.getViewType();
                fragment.getPodcastActivity().showView(viewType, false);
            }
        }
    
    }
