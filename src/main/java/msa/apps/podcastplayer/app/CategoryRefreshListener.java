/*
 * Handles the end of a refresh. When it succeeds and the subscriptions genre is selected, it
 * redraws the list; in every case it stops the swipe spinner.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

class CategoryRefreshListener implements RefreshCallback{
  final PodcastCategoryFragment fragment;
  CategoryRefreshListener(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public void onCompletedWithResult(boolean b)
  {
     
    try{
      if (b) {
      
        if (PodcastCategoryFragment.selectedGenre.equals(PodcastCategoryFragment.mySubscriptionsGenre)) {
          this.fragment.subscriptionAdapter.notifyDataSetChanged();
          this.fragment.showEmptyViewIfEmpty(this.fragment.subscriptionAdapter,
              this.fragment.findView(R.id.categoryList));
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    // This runs after the try block, so the spinner stops even when b is false or the redraw
    // throws.
    this.fragment.stopRefreshing();
   
  
  }
  
  @Override
  public void onCompleted(){
    this.fragment.stopRefreshing();
  }
}
