package msa.apps.podcastplayer.app;

class SearchQueryListener2 implements android.support.v7.widget.fl{
  final PodcastCategoryFragment fragment;
  SearchQueryListener2(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  
  @Override
  public boolean b(String query)
  {
    // suppressSearch skips exactly one submission and is then reset.
    if(!fragment.suppressSearch)
      fragment.searchPodcasts(query, false);
    
    fragment.suppressSearch = false;    
    return true;
  }
  
  @Override
  public boolean a(String newText){
    boolean handled = false;
    // Searches at once only when ar.e returns true for the search item. Otherwise the event is
    // reported unhandled.
    if (android.support.v4.view.ar.e(fragment.searchMenuItem)) {
      handled = true;
      fragment.hideKeyboard();
      fragment.searchPodcasts(newText,true);
    }
    
    return handled;
  }
}
