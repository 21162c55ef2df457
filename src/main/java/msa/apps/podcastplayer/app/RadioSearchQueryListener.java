/*
 * SearchView listener for RadioCategoryFragment. Each text change calls applySearch with false
 * unless pendingRefresh is set. A submit calls it with true, but only while the search action view
 * is expanded.
 */
package msa.apps.podcastplayer.app;

/**
 * Reacts to search text on behalf of RadioCategoryFragment, applying it through applySearch.
 */
class RadioSearchQueryListener implements android.support.v7.widget.SearchView.OnQueryTextListener {
        final RadioCategoryFragment fragment;

        RadioSearchQueryListener(RadioCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // A pendingRefresh set by opening an item suppresses this one search, and the flag is
            // cleared either way.
            if (!fragment.pendingRefresh) {
                fragment.applySearch(query, false);
            }
            // Cleared after every change callback, so one set flag suppresses only the next
            // change.
            fragment.pendingRefresh = false;
            // true consumes the change event whether or not a search ran.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // When this check on the search item fails, false is returned and nothing is applied.
            if (android.support.v4.view.MenuItemCompat.isActionViewExpanded(fragment.searchMenuItem)) {
                // The keyboard is hidden before the submitted search is applied.
                fragment.hideKeyboard();
                fragment.applySearch(newText, true);
                return true;
            }
            return false;
        }
    }
