/*
 * Resets the played and new counts in the podcast table on a pool thread, then reloads the list of
 * the fragment that started it. Each constructor sets exactly one of the two fragment fields, and
 * onMarkAllPlayedDone picks the one that is not null.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class MarkAllPlayedTask extends ThreadPoolTask<Void, Void, Boolean>
{

  final PodcastCategoryFragment fragment;
  final DiscoverFragment fragment2;
  
  MarkAllPlayedTask(PodcastCategoryFragment fragment){
    this.fragment = fragment;
    this.fragment2 = null;
  }
  MarkAllPlayedTask(DiscoverFragment fragment){
    this.fragment = null;
    this.fragment2 = fragment;
  }
  @Override
  protected Boolean doInBackground(Void ...params)
  {
    try
    {
      DbManager.INSTANCE.podTable.resetPlayedAndNewCounts();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } 
    // Returns true even when the reset threw, so the reload still runs.
    return true;
  }
  
  @Override
  protected void onPostExecute(Boolean result){
    onMarkAllPlayedDone( result);
  }
  /**
   * When all episodes are marked as played, reload the list.
   */
  protected void onMarkAllPlayedDone(Boolean result){
    try{
      if (fragment2 != null)
        fragment2.restartLoader();
      else
        fragment.restartLoader();
    }catch(Exception e){
      e.printStackTrace();
    }
  }
}
