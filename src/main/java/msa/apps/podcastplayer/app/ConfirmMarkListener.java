/*
 * Dialog confirm handler that closes the dialog first and then starts the fragment's refresh task.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class ConfirmMarkListener implements DialogInterface.OnClickListener {
  final DiscoverFragment fragment;

  ConfirmMarkListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();

    fragment.startRefreshTask();
  }
}
