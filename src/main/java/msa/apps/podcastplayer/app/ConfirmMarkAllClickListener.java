/*
 * Positive button of the mark-all-played confirmation: it closes the dialog, then starts the
 * background reset through the fragment's runMarkAllPlayed.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class ConfirmMarkAllClickListener implements DialogInterface.OnClickListener{
  final PodcastCategoryFragment fragment;
  ConfirmMarkAllClickListener(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    fragment.runMarkAllPlayed();
    
     
  }
}
