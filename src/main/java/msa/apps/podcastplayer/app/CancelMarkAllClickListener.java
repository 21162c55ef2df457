/*
 * A dialog button handler tied to a PodcastCategoryFragment. A click closes the dialog and leaves
 * the fragment's state as it was.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

/**
 * Closes the dialog without marking anything.
 */
class CancelMarkAllClickListener implements DialogInterface.OnClickListener
{
  final PodcastCategoryFragment fragment;
  CancelMarkAllClickListener(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The which value is not read, so any button wired to this handler only closes the dialog.
    dialog.dismiss();
  }
}
