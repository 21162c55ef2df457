/*
 * Keeps the radio list's search mode in step with the search action view. Expanding saves the open
 * flag and hides the genre row. Collapsing clears the flag, the static search state and the query,
 * then brings back the genre row and spinner.
 */
package msa.apps.podcastplayer.app;

import android.view.MenuItem;
import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;

class SearchMenuExpandListener implements android.support.v4.view.MenuItemCompat.OnActionExpandListener {
        final RadioCategoryFragment fragment;

        SearchMenuExpandListener(RadioCategoryFragment fragment) {
            this.fragment = fragment;
        }

        // Search collapsed: leave search mode and restore the genre view
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            AppPreferences.setRadioSearchOpen(false);
            RadioCategoryFragment.searching = false;
            // Clearing searching and the query here means any later load by RadioCursorLoader
            // takes a genre branch instead of the search branch.
            RadioCategoryFragment.setSearchQuery(null);
            fragment.hideKeyboard();
            fragment.showNotFound(false);
            try {
                // A missing view is only logged, so the rest of the restore still runs.
                fragment.findView(R.id.layout_category_genre).setVisibility(View.VISIBLE);
            } catch(Exception e) {
                e.printStackTrace();
            }
            fragment.setupGenreSpinner();
            fragment.onContentReady();
            return true;
        }

        // Search expanded: hide the genre selector
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Paired with setRadioSearchOpen(false) on collapse; the two must stay symmetric.
            AppPreferences.setRadioSearchOpen(true);
            try {
                fragment.findView(R.id.layout_category_genre).setVisibility(View.GONE);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
