/*
 * Dialog button handler for downloading again. It asks DownloadManager to redownload the episode
 * with the given uuid and then tells the fragment that the download state has changed.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import msa.apps.podcastplayer.database2.DownloadManager;

class RedownloadClickListener
  implements DialogInterface.OnClickListener
{
  final DownloadCheckTask task;
  final String filePath;
  
  RedownloadClickListener(DownloadCheckTask parent, String context)
  {
    this.task = parent;
    this.filePath = context;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // A null uuid means the dialog had no item to act on, so a click does nothing at all,
    // including no fragment notification.
    if (this.filePath != null) {
      try
      {
        if (this.filePath != null) {
          DownloadManager.INSTANCE.redownloadEpisodes(this.filePath);
        }
        this.task.fragment.onDownloadStateChanged();
      }
      catch (Exception localException)
      {
        // A failure from the download manager skips the state notification.
        localException.printStackTrace();
      }
    }
  }
}
