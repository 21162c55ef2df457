/*
 * Runnable that starts playback of one PlayerPreferences on a PodcastPlayer. It stores the episode
 * on the player and loads stream info. It then either prepares a local or streamed URL on the
 * device or hands the media to a remote cast player. It writes the player fields episode, mediaUrl
 * and resumeAfterPrepare directly. Any exception outside the cast call sets the player state to
 * ERROR.
 */
package msa.apps.podcastplayer.audio;

import msa.apps.podcastplayer.app.cast.CastUtility;
import msa.apps.podcastplayer.app.cast.MediaSourceType;
import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import podcast.widget.video.SourceType;

class PlaybackStarter implements Runnable {
    final PodcastPlayer player;
    final PlayerPreferences playable;

    PlaybackStarter(PodcastPlayer player, PlayerPreferences playable) {
        this.player = player;
        this.playable = playable;
    }

    @Override
    public void run() {
        player.episode = this.playable;
        String mediaUri = this.playable.getNowPlayingUuid();

        player.loadStreamInfo(mediaUri);

        int durationMs;
        MediaSourceType sourceType;
        try {
            // Defaults are RADIO with zero position. Only a local episode switches to PODCAST, its
            // episode URL and its saved position.
            durationMs = 0;
            sourceType = MediaSourceType.RADIO;
            if(player.isLocal()) {
                sourceType = MediaSourceType.PODCAST;
                mediaUri = player.getEpisodeUrl();
                durationMs = player.getDurationMs(mediaUri);
                // A zero position turns resumeAfterPrepare off, and any other position turns it
                // on.
                if(durationMs == 0) {
                    player.resumeAfterPrepare = false;
                } else {
                    player.resumeAfterPrepare = true;
                }
            }

            // On a non-remote source, an existing local file is prepared directly. A missing one
            // falls back to the stream URL only if checkNetworkAllowed passes; otherwise the error
            // is reported with codes -1 and -1.
            if(PlayBackService.getSourceType() != SourceType.REMOTE) {
                if(!player.isLocalFileAvailable(player.mediaUrl)) {
                    boolean networkAllowed = MediaItemLoader.checkNetworkAllowed(player.context, player.mediaUrl);
                    if(networkAllowed) {
                        // mediaUrl is overwritten with the stream URL before preparing, so later
                        // reads of mediaUrl see the stream.
                        player.mediaUrl = this.playable.getStreamUrl();
                        player.prepareUrl(player.mediaUrl);
                        return;
                    }

                    player.reportError(-1, -1);
                    return;
                }

                player.prepareUrl(player.mediaUrl);
                return;
            }

            // Only a REMOTE source reaches here, with the mediaUri and durationMs computed above;
            // for a non-local item that means RADIO with 0.
            try {
                CastUtility.loadRemoteMedia(player.context, mediaUri, durationMs, true, sourceType);
            } catch (Exception ignored) {
                // errors while handing the media to the remote player are ignored
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            player.postState(PlayerState.ERROR);
        }

    }
}
