/*
 * Dialog button handler that closes the dialog and then passes the stored item name to the
 * fragment's addPodcast.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class RemoveTagClickListener implements DialogInterface.OnClickListener {
  final DiscoverFragment fragment;

  final String itemName;

  RemoveTagClickListener(final DiscoverFragment fragment,
      final String itemName) {
    this.fragment = fragment;
    this.itemName = itemName;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    fragment.addPodcast(itemName);
  }
}
