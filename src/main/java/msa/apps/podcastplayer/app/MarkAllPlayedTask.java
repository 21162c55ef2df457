package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class MarkAllPlayedTask extends ThreadPoolTask<Void, Void, Boolean>
{

  final PodcastCategoryFragment fragment;
  
  MarkAllPlayedTask(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  @Override
  protected Boolean doInBackground(Void ...params)
  {
    // Errors are printed and swallowed, so the task always returns true.
    try
    {
      DbManager.INSTANCE.podTable.resetPlayedAndNewCounts();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } 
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
      fragment.restartLoader();
    }catch(Exception e){
      e.printStackTrace();
    }
  }
}
