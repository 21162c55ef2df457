/*
 * Dialog button handler for playing anyway. It calls the task's playDownload, which still applies
 * the network check before playback starts.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class PlayDownloadClickListener
  implements DialogInterface.OnClickListener
{
  final DownloadCheckTask task;
  
  PlayDownloadClickListener(DownloadCheckTask parent)
  {
    this.task = parent;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.task.playDownload();
  }
}
