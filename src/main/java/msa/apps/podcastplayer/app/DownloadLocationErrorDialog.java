/*
 * Shows an alert saying the download location cannot be reached and asking the user to reset it in
 * settings. The single close button is handled by a FragmentDismissListener built around this
 * runnable.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;

import com.sydevex.app.R;

class DownloadLocationErrorDialog
  implements Runnable
{
  final StorageCheckRunnable owner;
  
  DownloadLocationErrorDialog(StorageCheckRunnable paramStorageCheckRunnable) {
      this.owner = paramStorageCheckRunnable;
  }
  
  @Override
  public void run() {
      // The dialog is built on the owner's activity, so it must run on a thread allowed to show
      // dialogs.
      new AlertDialog.Builder(this.owner.activity).setTitle(R.string.download_location).setMessage(R.string.the_download_location_is_not_accessable_please_go_to_settings_and_reset_the_download_location_).setPositiveButton(R.string.close, new FragmentDismissListener(this)).show();
  }
}
