/*
 * Search box listener for PodcastCategoryFragment. Text changes run a non-submitted search unless
 * the fragment's suppressSearch flag is set. A submit runs a submitted search only while the
 * search action view is expanded.
 */
package msa.apps.podcastplayer.app;

class PodcastSearchQueryListener implements android.support.v7.widget.SearchView.OnQueryTextListener{
  final PodcastCategoryFragment fragment;
  PodcastSearchQueryListener(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  
  @Override
  public boolean onQueryTextChange(String query)
  {
    // suppressSearch skips exactly one submission and is then reset.
    if(!fragment.suppressSearch)
      fragment.searchPodcasts(query, false);
    
    // Reset after every change callback, whether or not a search ran. One set flag therefore
    // suppresses exactly the next change.
    fragment.suppressSearch = false;    
    // Returning true consumes the change event.
    return true;
  }
  
  @Override
  public boolean onQueryTextSubmit(String newText){
    boolean handled = false;
    // Searches at once only when MenuItemCompat.isActionViewExpanded returns true for the search
    // item. Otherwise the event is reported unhandled.
    if (android.support.v4.view.MenuItemCompat.isActionViewExpanded(fragment.searchMenuItem)) {
      handled = true;
      // The keyboard is hidden before the submitted search starts.
      fragment.hideKeyboard();
      fragment.searchPodcasts(newText,true);
    }
    
    return handled;
  }
}
