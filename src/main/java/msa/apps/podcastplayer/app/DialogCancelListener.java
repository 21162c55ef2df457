/*
 * Picks the response to a dialog button tap: it only cancels the dialog it belongs to, which also
 * runs that dialog's cancel listener if one was set.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class DialogCancelListener
  implements DialogInterface.OnClickListener
{
  final PlaylistTagsEditActivity activity;
  
  DialogCancelListener(PlaylistTagsEditActivity parent)
  {
    this.activity = parent;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
