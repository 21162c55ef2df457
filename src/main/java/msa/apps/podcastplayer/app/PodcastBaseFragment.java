/*
 * Base fragment for lists that can play episodes and that react to player events. Player state
 * events are received only between onResume and onPause; on resume the sticky registration also
 * delivers the last posted event. onEventMainThread sends each known player state to an empty hook
 * that subclasses override. playEpisodeById and playEpisodeFromView look up the episode and start
 * a DownloadCheckTask, which calls back into onDownloadStateChanged and restartLoad.
 */
package msa.apps.podcastplayer.app;

import de.greenrobot.event.EventBus;

import android.view.View;

import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.media.LoadMode;

public abstract class PodcastBaseFragment
  extends BaseListFragment
{
  @Override
  public void onResume()
  {
    super.onResume();
    // The sticky registration hands the fragment the latest posted event at once, so a resumed
    // fragment catches up with the current player state.
    EventBus.getDefault().registerSticky(this);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Unregistering here keeps events from reaching a paused fragment.
    EventBus.getDefault().unregister(this);
  }
  
  public void playEpisodeById(String paramString, boolean checkDownload)
  {
    try
    {
      FeedEpisode localFeedEpisode = DbManager.INSTANCE.episodeTable.getEpisode(paramString);
      // An unknown id does nothing and shows no message.
      if (localFeedEpisode != null) {
        playEpisode(localFeedEpisode, checkDownload);
      }
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public void playEpisodeFromView(View paramView, boolean checkDownload)
  {
    try
    {
      // The view's tag must be the episode id as a String, and any other tag type ends in the
      // printed exception.
      FeedEpisode localFeedEpisode = DbManager.INSTANCE.episodeTable.getEpisode((String)paramView.getTag());
      if (localFeedEpisode != null) {
        playEpisode(localFeedEpisode, checkDownload);
      }
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  protected void onPlaylistChanged() {}
  
  protected void onDownloadStateChanged() {}
  
  public void playEpisode(FeedEpisode paramFeedEpisode, boolean checkDownload)
  {
    // The check runs on the pool, and the flag decides whether the fragment's load is restarted
    // when it finishes.
    new DownloadCheckTask(this, paramFeedEpisode, checkDownload).executeOnPool(new Void[0]);
  }
  
  protected void onPlaybackCompleted(PlayerPreferences context) {}
  
  protected void onEndPlaylist(PlayerPreferences context) {}
  
  protected void onStopped(PlayerPreferences context) {}
  
  protected void onPlayNext(PlayerPreferences context) {}
  
  protected void onPlaying(PlayerPreferences context) {}
  
  protected void onPaused(PlayerPreferences context) {}
  
  /**
   * The method name follows EventBus's convention for main thread delivery, so the hooks may touch
   * views.
   */
  public void onEventMainThread(PlayerContext playerContext)
  {
    if (playerContext == null) {
      return;
    }
    PlayerState playerState = playerContext.getPlayer();
    PlayerPreferences dateUtils = playerContext.getDateUtils();
    if (dateUtils == null) {
      // Events without their own episode fall back to the episode currently loaded in the player.
      dateUtils = PodcastPlayer.getInstance().getEpisode();
    }
    try
    {
      // Exactly one hook runs per event, and states not listed below are ignored.
      if (playerState == PlayerState.COMPLETED)
      {
        onPlaybackCompleted(dateUtils);
        return;
      }
      if (playerState == PlayerState.PLAYNEXT)
      {
        onPlayNext(dateUtils);
        return;
      }
      if (playerState == PlayerState.END_PLAYLIST)
      {
        onEndPlaylist(dateUtils);
        return;
      }
      if (playerState == PlayerState.PLAYING)
      {
        onPlaying(dateUtils);
        return;
      }
      if (playerState == PlayerState.STOPPED)
      {
        onStopped(dateUtils);
        return;
      }
      if (playerState == PlayerState.BUFFERING)
      {
        onBuffering(dateUtils);
        return;
      }
      if (playerState == PlayerState.PAUSED)
      {
        onPaused(dateUtils);
        return;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  protected void onBuffering(PlayerPreferences context) {}
  
  protected void onDownloadEvent(LoadMode loadMode)
  {
    // Download events simply reload the list using the given mode.
    startLoad(loadMode);
  }
}
