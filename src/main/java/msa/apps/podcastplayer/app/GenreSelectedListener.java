/*
 * Stores a genre picked in the spinner as the shared selected genre and reloads the list. A
 * non-null spinner tag marks one selection event to skip: the tag is cleared and nothing reloads,
 * so the next pick goes through.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import msa.apps.podcastplayer.model.Category;
import msa.apps.podcastplayer.settings.AppPreferences;

class GenreSelectedListener implements AdapterView.OnItemSelectedListener {
  final DiscoverFragment fragment;

  final Spinner spinner;

  GenreSelectedListener(final DiscoverFragment fragment, final Spinner spinner) {
    this.fragment = fragment;
    this.spinner = spinner;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (spinner.getTag() != null) {
      spinner.setTag(null);
    } else {
      // getGenreAt maps the spinner position to a genre, and CategoryLoader reads selectedGenre on
      // the load started just below.
      DiscoverFragment.selectedGenre = fragment.getGenreAt(position);
      fragment.initialLoad = true;
      fragment.restartLoader();
      // Bookmark actions are enabled only for the subscriptions genre outside the radio category.
      fragment.setRefreshVisible(
          (DiscoverFragment.selectedGenre.equals(DiscoverFragment.allGenresLabel) && AppPreferences.getCategoryType() != Category.CATEGORY_RADIO));
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
