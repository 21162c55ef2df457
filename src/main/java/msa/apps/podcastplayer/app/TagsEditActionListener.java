/*
 * Click handler for a tag row's delete button. The clicked view goes to the activity's
 * handleDeleteClick, and any exception is printed instead of thrown.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class TagsEditActionListener
  implements View.OnClickListener
{
  final PlaylistTagsEditActivity activity;
  
  TagsEditActionListener(PlaylistTagsEditActivity taskIn)
  {
    this.activity = taskIn;
  }
  
  @Override
  public void onClick(View paramView)
  {
    try
    {
      this.activity.handleDeleteClick(paramView);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
