/*
 * Dialog button handler for removal. It deletes the episode's downloaded files; when the fragment
 * shows the playlist it also removes the uuid from the playlist and reloads. It always notifies
 * playlist listeners after a successful delete.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.ViewType;

class RemoveDownloadClickListener
  implements DialogInterface.OnClickListener
{
  final DownloadCheckTask task;
  final String filePath;
  
  RemoveDownloadClickListener(DownloadCheckTask parent, String context)
  {
    this.task = parent;
    this.filePath = context;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The No button of the still-downloading dialog is given a null uuid, so for that dialog this
    // whole block is skipped.
    if (this.filePath != null)
    {
      try
      {
        DownloadManager.INSTANCE.deleteDownloads(this.filePath);
        // Only the playlist view drops the entry and reloads; other views keep the episode listed.
        if (this.task.fragment.getDisplayMode() == ViewType.VIEW_PLAY_LIST)
        {
          DbManager.INSTANCE.playlistTable.removeUuids(new String[] { this.filePath });
          this.task.fragment.restartLoad();
        }
        this.task.fragment.onPlaylistChanged();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
}
