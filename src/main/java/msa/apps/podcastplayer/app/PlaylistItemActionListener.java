/*
 * Routes swipe actions on playlist rows to the fragment held by the loading task. Action code 2
 * deletes the episode at the given position, code 6 shows its info, and every other code is
 * ignored.
 */
package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.ItemActionListener;
import nls.apps.ui.swipe.ItemViewInfo;

class PlaylistItemActionListener
        implements  ItemActionListener
{
  final PlaylistLoadAsyncTask task;
  
  PlaylistItemActionListener(PlaylistLoadAsyncTask taskIn)
  {
    this.task = taskIn;
  }
  
  @Override
  public void onItemAction(int paramInt1, ItemViewInfo paramItemViewInfo, int paramInt2)
  {
    switch (paramInt2)
    {
    case 2: 
      // The first argument is passed through unchanged as the row position.
      this.task.fragment.deleteEpisode(paramInt1);
      break;
    case 6: 
      this.task.fragment.showEpisodeInfo(paramInt1);
      break;
    default: 
      break;
    }
  }
}
