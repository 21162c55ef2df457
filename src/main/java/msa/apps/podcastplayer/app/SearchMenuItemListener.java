package msa.apps.podcastplayer.app;

import android.view.MenuItem;
import android.view.View;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Listens to the search item. b resets search and reloads; a hides the genre row. Both flip the
 * category-search-open flag that updateRefreshEnabled and restoreSearchState read.
 */
class SearchMenuItemListener implements android.support.v4.view.MenuItemCompat.OnActionExpandListener{
  final PodcastCategoryFragment fragment;
  
  SearchMenuItemListener(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  
  @Override
  public boolean onMenuItemActionCollapse(MenuItem item)
  {
    AppPreferences.setCategorySearchOpen(false);
    
    // reset search. restart loader
    PodcastCategoryFragment.searchActive = false;
    // Static search state must be cleared before reload(), or the loader would still see the old
    // query.
    PodcastCategoryFragment.setSearchText(null);
    fragment.hideKeyboard();
    fragment.showNotFound(false);
    try{
      fragment.findView(R.id.layout_category_genre).setVisibility(View.VISIBLE);
    }catch(Exception e){
      e.printStackTrace();
    }
    fragment.setupGenreSpinner();
    fragment.updateRefreshEnabled();
    fragment.reload();
    return true;
  }
  @Override
  public boolean onMenuItemActionExpand(MenuItem item)
  {
    AppPreferences.setCategorySearchOpen(true);
    try{
      fragment.findView(R.id.layout_category_genre).setVisibility(View.GONE);
    }catch(Exception e){
      e.printStackTrace();
    }
    fragment.updateRefreshEnabled();
    return true;
  }
  
  
}
