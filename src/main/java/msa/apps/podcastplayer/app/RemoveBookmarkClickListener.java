/*
 * Confirms removing a bookmark: it closes the dialog and calls addPodcast with the stored tag,
 * which runs the same subscription toggle used for adding.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class RemoveBookmarkClickListener implements DialogInterface.OnClickListener{
  final PodcastCategoryFragment fragment;
  final String tag;
  RemoveBookmarkClickListener(PodcastCategoryFragment fragment, String tag){
    this.fragment = fragment;
    this.tag = tag;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      fragment.addPodcast(tag);
      
  }
  
  
}
