/*
 * Decides how to play an episode. On a pool thread the task runs a MediaItemLoader for the
 * episode's uuid and copies its result item and three flags into fields. Back on the main thread,
 * onStatusChecked reads those fields. It then shows a "not found" dialog, shows a "still
 * downloading" dialog, or calls playDownload directly. The dialog buttons call back into this task
 * through the three click listener classes, so playDownload and the fragment field must stay
 * reachable from them.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;

import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.MediaItemLoader;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class DownloadCheckTask
  extends ThreadPoolTask
{
  final PodcastBaseFragment fragment;
  private boolean itemNotFound = false;
  private boolean isDownloading = false;
  private boolean isCompleted = false;
  private PlayerPreferences downloadItem = null;
  private boolean dismissProgressOnEnd;
  private FeedEpisode episode;
  
  /**
   * With a null episode both optional fields keep their defaults. checkDownloadState then throws
   * when it reads the uuid, catches it and returns false, so onStatusChecked does nothing.
   */
  public DownloadCheckTask(PodcastBaseFragment in, FeedEpisode dbTablePlaylist, boolean parent)
  {
    this.fragment = in;
    if (dbTablePlaylist != null)
    {
      this.dismissProgressOnEnd = parent;
      this.episode = dbTablePlaylist;
    }
  }
  
  protected Boolean checkDownloadState(Void... paramVarArgs)
  {
    try
    {
      MediaItemLoader localMediaItemLoader = new MediaItemLoader(this.episode.getUuid());
      Boolean localBoolean = localMediaItemLoader.doInBackground(paramVarArgs);
      // The flags are read only after doInBackground has returned, so they describe this run of
      // the loader. Each one is stored exactly as its getter returns it.
      this.itemNotFound = localMediaItemLoader.isFromLocal();
      this.isCompleted = localMediaItemLoader.isVideo();
      this.isDownloading = localMediaItemLoader.isFromStream();
      this.downloadItem = localMediaItemLoader.getResult();
      return localBoolean;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // This is reached only when an exception was caught. It makes onStatusChecked stop after its
    // optional restart.
    return Boolean.valueOf(false);
  }
  
  protected void onStatusChecked(Boolean loaded)
  {
    // The restart happens before the result is checked, so it runs even when loading failed.
    if (this.dismissProgressOnEnd) {
      this.fragment.restartLoad();
    }
    if ((this.downloadItem == null) || (!loaded.booleanValue())) {
      return;
    }

      // Listeners are told about the download state before any dialog or playback, whichever
      // branch follows.
      this.fragment.onDownloadStateChanged();
    try
    {
      // The checks have a fixed priority: the item-not-found case wins, then an unfinished
      // download, and only otherwise does playback start at once.
      if (this.itemNotFound)
      {
        // Stream plays the item anyway. Remove and Redownload both receive the now-playing uuid of
        // the loaded item.
        showChoiceDialog("Download Item Not Found", "Downloaded item " + this.episode.getTitle() + " not found.\n" + "What would you like to do?", "Stream", "Remove", "Redownload", this.downloadItem.getNowPlayingUuid());
        return;
      }
      if ((this.isDownloading) && (!this.isCompleted))
      {
        // Yes plays the partial file. No gets a null uuid, so its RemoveDownloadClickListener does
        // nothing and the dialog just closes. A null neutral label means no third button.
        showChoiceDialog("Item Downloading", this.episode.getTitle() + " is still downloading.\n" + "Continue to play incompleted download?", "Yes", "No", null, null);
        return;
      }
      playDownload();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  void playDownload()
  {
    // The file URL is checked against the network rules first. When it is refused, only a warning
    // is shown and nothing plays.
    if (!MediaItemLoader.checkNetworkAllowed(this.fragment.getContext(), this.downloadItem.getNowPlayingFileUrl()))
    {
      try
      {
        this.fragment.showWarningMessage(this.fragment.getString(R.string.no_wifi_available_));
        return;
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
        return;
      }
    }
    try
    {
      PodcastPlayer localPodcastPlayer = PodcastPlayer.getInstance();
      // The item is saved with the media player flag set before it is handed to the player.
      this.downloadItem.setUseAndroidMediaPlayer(true);
      this.downloadItem.save(this.fragment.getContext());
      localPodcastPlayer.play(this.downloadItem);
      return;
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }
  
  private void showChoiceDialog(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    // Needs the fragment's activity, so the fragment must still be attached when the check
    // finishes.
    AlertDialog localAlertDialog = new AlertDialog.Builder(this.fragment.getActivity()).create();
    localAlertDialog.setTitle(paramString1);
    localAlertDialog.setMessage(paramString2);
    if (paramString3 != null) {
      // The values -1, -2 and -3 are Android's positive, negative and neutral button ids. Any null
      // label leaves that button out.
      localAlertDialog.setButton(-1, paramString3, new PlayDownloadClickListener(this));
    }
    if (paramString4 != null) {
      localAlertDialog.setButton(-2, paramString4, new RemoveDownloadClickListener(this, paramString6));
    }
    if (paramString5 != null) {
      localAlertDialog.setButton(-3, paramString5, new RedownloadClickListener(this, paramString6));
    }
    localAlertDialog.show();
  }
  
  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return checkDownloadState();
  }
  
  @Override
  protected void onPostExecute(Object paramObject)
  {
    onStatusChecked((Boolean)paramObject);
  }
}
