/*
 * Deletes a playlist tag on a pool thread, then asks the tag list loader to reload on the main
 * thread. It always marks the activity's pending change as DELETE, so the done handler reports
 * changed tag data.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class TagDeleteTask
  extends ThreadPoolTask
{
  final PlaylistTagsEditActivity activity;
  final long tagId;
  
  TagDeleteTask(PlaylistTagsEditActivity parent, long taskIn)
  {
    this.activity = parent;
    this.tagId = taskIn;
  }
  
  protected Boolean deleteTag(Void... paramVarArgs)
  {
    // DELETE is set unconditionally and replaces an earlier ADD.
    activity.tagAction = TagChangeType.DELETE;
    try
    {
      DbManager.INSTANCE.playlistTagTable.deleteTag(this.tagId);
      // After the tag row is deleted, the playlist table is updated through updateStateByState
      // with the tag id and 0.
      DbManager.INSTANCE.playlistTable.updateStateByState(this.tagId, 0L);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // The result is true even if either step failed, so the list reloads anyway.
    return Boolean.valueOf(true);
  }
  
  protected void onDeleteDone(Boolean paramBoolean)
  {
    try
    {
        // Causes the loader registered under this id to query the tags again.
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
    return deleteTag();
  }
  
  @Override
  protected void onPostExecute(Object paramObject)
  {
    onDeleteDone((Boolean)paramObject);
  }
}
