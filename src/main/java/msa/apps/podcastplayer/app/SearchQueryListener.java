/*
 * Forwards search box text to the fragment's applySearch: live on each change, and as a submit
 * only while the search view is expanded.
 */
package msa.apps.podcastplayer.app;

class SearchQueryListener implements android.support.v7.widget.SearchView.OnQueryTextListener {
  final DiscoverFragment fragment;

  SearchQueryListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onQueryTextChange(final String query) {

    // A set reloadNeeded flag swallows exactly one text change and is cleared either way, so the
    // change after that filters again.
    if (!fragment.reloadNeeded) {
      fragment.applySearch(query, false);
    }
    fragment.reloadNeeded = false;
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(final String query) {
    // The return tells the widget whether the submit was handled, so a collapsed view is left to
    // the default handling.
    final boolean expanded = android.support.v4.view.MenuItemCompat.isActionViewExpanded(fragment.searchMenuItem);
    if (expanded) {
      fragment.hideKeyboard();
      fragment.applySearch(query, true);
    }
    return expanded;
  }
}
