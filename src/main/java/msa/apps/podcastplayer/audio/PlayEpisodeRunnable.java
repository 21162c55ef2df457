/*
 * Switches the shared player to an episode that is not now-playing audio, and runs on its own
 * thread started by PodcastPlayer.play. It stops current playback, makes the episode current,
 * loads its artwork and stream info, saves it, and then opens the video activity. Each step that
 * can throw is caught and logged, so the later steps still run.
 */
package msa.apps.podcastplayer.audio;

import android.content.Intent;

import msa.apps.podcastplayer.app.VideoPlayerActivity;
import msa.apps.podcastplayer.feed.PlayerPreferences;

class PlayEpisodeRunnable implements Runnable {
    final PodcastPlayer player;
    final PlayerPreferences episode;
    PlayEpisodeRunnable(PodcastPlayer player, PlayerPreferences episode) {
        this.player = player;
        this.episode = episode;
    }
    @Override
    public void run() {
        try {
            // sendEvent and abandonFocus are both true, so STOPPED is posted and, when an engine
            // exists, pause reasons are cleared.
            player.stopPlayer(true, true, StopReason.UNKNOW);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned before loadStreamInfo, which reads player.episode to choose its table, and
        // before loadArtwork, which loads this episode's image.
        player.episode = episode;

        try {
            player.loadArtwork(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        player.loadStreamInfo(episode.getNowPlayingUuid());

        try {
            episode.save(player.context);
            Intent intent = new Intent(player.context,
                    VideoPlayerActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
            // SINGLE_TOP reuses a running video activity instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            player.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
