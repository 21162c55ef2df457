package msa.apps.podcastplayer.app;

import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemViewInfo;

/**
 * Item click handler that the playlist adapter installs as its view type listener. It hands the
 * clicked row's view info to the fragment so that it can set up swipe actions.
 */
class PlaylistItemListener
  implements ItemClickListener
{
  final PlaylistLoadAsyncTask task;
  
  PlaylistItemListener(PlaylistLoadAsyncTask taskIn)
  {
    this.task = taskIn;
  }
  
    @Override
    public void onItemClick(ItemViewInfo itemViewInfo)
    {
        try
        {
            this.task.fragment.configureSwipeActions(itemViewInfo);
        }
        catch (Exception localException)
        {
            // A failure while configuring is printed and swallowed, so the list keeps working.
            localException.printStackTrace();
        }
    }
}
