/*
 * Keeps the discover screen in step with its search action view. Expanding it records search as
 * open and hides the genre row. Collapsing it records search as closed, clears the pending search,
 * restores the genre row and spinner, and reloads the fragment. Both paths call
 * updateRefreshEnabled after the genre row changes and return true, so the menu item always
 * expands or collapses.
 */
package msa.apps.podcastplayer.app;

import android.view.MenuItem;
import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;

class DiscoverSearchExpandListener implements android.support.v4.view.MenuItemCompat.OnActionExpandListener {
  final DiscoverFragment fragment;

  DiscoverSearchExpandListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    AppPreferences.setCategorySearchOpen(false);
    // CategoryLoader reads these statics, so they are cleared before the reload below.
    DiscoverFragment.searchPending = false;
    DiscoverFragment.searchText = null;
    fragment.hideKeyboard();
    fragment.setNotFoundVisible(false);
    try {
      // A missing genre view is only logged; the rest of the reset still runs.
      final View genreView = fragment.findView(R.id.layout_category_genre);
      genreView.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    fragment.setupGenreSpinner();
    fragment.updateRefreshEnabled();
    fragment.reload();
    return true;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    AppPreferences.setCategorySearchOpen(true);
    try {
      final View genreView = fragment.findView(R.id.layout_category_genre);
      // Unlike collapse, expand leaves searchPending and searchText as they were.
      genreView.setVisibility(View.GONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    fragment.updateRefreshEnabled();
    return true;
  }
}
