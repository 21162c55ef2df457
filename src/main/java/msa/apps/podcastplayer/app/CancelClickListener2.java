package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

/**
 * Closes the dialog without marking anything.
 */
class CancelClickListener2 implements DialogInterface.OnClickListener
{
  final PodcastCategoryFragment fragment;
  CancelClickListener2(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
