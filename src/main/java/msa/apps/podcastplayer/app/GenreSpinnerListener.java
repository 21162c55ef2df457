/*
 * Reacts to a user choosing a genre in the spinner. It stores the fragment's genre for that
 * position in the shared static selectedGenre, which RadioCursorLoader reads, and then reloads the
 * list.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class GenreSpinnerListener implements AdapterView.OnItemSelectedListener {
        
        public GenreSpinnerListener(RadioCategoryFragment fragment, Spinner spinner) {
            this.fragment = fragment;
            this.spinner = spinner;
        }

        private final RadioCategoryFragment fragment;
        private Spinner spinner;
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // A tag marks a programmatic selection that should be ignored once
            if (spinner.getTag() != null) {
                // Clearing the tag means only one selection after it is set gets skipped; the next
                // one is handled normally.
                spinner.setTag(null);
                return;
            }

            RadioCategoryFragment.selectedGenre = fragment.inflateView(pos);
            fragment.pendingFirstLoad = true;
            fragment.reloadCursor();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
