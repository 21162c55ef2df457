/*
 * A dialog button that only closes its dialog. The stored fragment is never used, so choosing it
 * changes nothing else.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener{
  final PodcastCategoryFragment fragment;
  DismissClickListener(PodcastCategoryFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      
  }
  
  
}
