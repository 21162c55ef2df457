/*
 * Flips one subscription through SubscriptionManager in the background. Afterwards it either
 * re-queries PodcastCategoryFragment or only redraws its subscription adapter, depending on the
 * static searchActive flag.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

/**
 * Toggles a subscription off the UI thread, then refreshes the list.
 */
class ToggleSubscriptionTask extends ThreadPoolTask<Void, Void, Boolean>
{

  final PodcastCategoryFragment fragment;
  /**
   * Key passed unchanged to toggleSubscription.
   */
  final String tag;
  
  
  ToggleSubscriptionTask(PodcastCategoryFragment fragment,String tag){
    this.fragment = fragment;
    this.tag = tag;
  }
  @Override
  protected Boolean doInBackground(Void ...params)
  {
    try {
      // The fragment's activity is read on the background thread and passed as the context.
      SubscriptionManager.Instance.toggleSubscription(fragment.getActivity(), tag);
      // The result only reports whether the toggle threw. onPodcastAdded ignores it.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    } 
    // Reached only when toggleSubscription threw.
    return false;
  }
  
  @Override
  protected void onPostExecute(Boolean result){
    onPodcastAdded( result);
  }
  /**
   * When the new podcast is added, notify the loader.
   */
  protected void onPodcastAdded(Boolean result){
    // Outside search, the list is re-queried. During search it is only redrawn, so the search
    // results stay in place.
    if(!PodcastCategoryFragment.searchActive)
      fragment.restartLoader();
    else
      fragment.subscriptionAdapter.notifyDataSetChanged();
  }
}
