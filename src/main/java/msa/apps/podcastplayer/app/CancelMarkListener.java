/*
 * Dialog button handler that just dismisses its dialog and leaves the fragment's state untouched.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class CancelMarkListener implements DialogInterface.OnClickListener {
  final DiscoverFragment fragment;

  CancelMarkListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();

  }
}
