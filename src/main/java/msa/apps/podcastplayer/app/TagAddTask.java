/*
 * Adds a playlist tag on a pool thread and then tells the tag list loader to reload on the main
 * thread. It also marks the activity's pending change as ADD unless a change has already been
 * recorded.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class TagAddTask
  extends ThreadPoolTask
{
  final PlaylistTagsEditActivity activity;
  final String tagName;
  
  TagAddTask(PlaylistTagsEditActivity context, String taskIn)
  {
    this.activity = context;
    this.tagName = taskIn;
  }
  
  protected Boolean addTag(Void... paramVarArgs)
  {
    // Only NONE is replaced, so an earlier DELETE stays recorded and still reaches the done
    // handler's result.
    if (activity.tagAction == TagChangeType.NONE) {
      activity.tagAction = TagChangeType.ADD;
    }
    try
    {
      // The current time is passed along with the name on each add.
      DbManager.INSTANCE.playlistTagTable.addTag(this.tagName, System.currentTimeMillis());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // The result is true even when the insert failed, and the reload happens either way.
    return Boolean.valueOf(true);
  }
  
  protected void onTagAdded(Boolean paramBoolean)
  {
    try
    {
        // onContentChanged makes the loader with this id reload the tag list so that the new tag
        // appears. A missing loader ends in the printed exception.
        this.activity.getSupportLoaderManager().getLoader(9062245).onContentChanged();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return addTag();
  }
  
  @Override
  protected void onPostExecute(Object paramObject)
  {
    onTagAdded((Boolean)paramObject);
  }
}
