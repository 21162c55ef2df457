/*
 * Click handler that opens the activity's dialog for creating a tag.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class TagsEditButtonListener
  implements View.OnClickListener
{
  final PlaylistTagsEditActivity activity;
  
  TagsEditButtonListener(PlaylistTagsEditActivity taskIn)
  {
    this.activity = taskIn;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.showCreatePlaylistDialog();
  }
}
