/*
 * Periodic timer task that posts position events while the player is playing or seekable. It saves
 * the position about every 120 ticks. Once the player is idle after at least five ticks, it
 * cancels the timer and stops the player if the audio session still matches.
 */
package msa.apps.podcastplayer.audio;

import java.util.TimerTask;

class PlaybackTimerTask extends TimerTask {
    final PodcastPlayer player;
    int tickCount = 0;

    PlaybackTimerTask(PodcastPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        boolean playing = false;
        if (this.player.isActuallyPlaying()) {
            playing = true;
        } else if (this.player.isSeekable()) {
            playing = true;
        }

        // An idle player still increments tickCount in the else branch, so the fifth idle tick
        // from the start triggers the stop path.
        if (!playing && this.tickCount >= 5) {
            this.player.cancelProgressTimer();
            if (PodcastPlayer.mediaPlayer != null) {
                try {
                    int sessionId = PodcastPlayer.mediaPlayer.getAudioSessionId();
                    // The stop is issued only when the media player's session id is positive and
                    // equals the one the player recorded, so a different session is left running.
                    if (sessionId == this.player.audioSessionId && sessionId > 0) {
                        this.player.stopAsync(true, this.player.hasPauseReasons(), false, StopReason.UNKNOW);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            if (playing) {
                this.player.postPositionEvent();
            }

            // tickCount resets to 0 once it exceeds 120 and is then incremented to 1, so a save
            // happens at most once per 121 ticks.
            if (this.tickCount > 120) {
                this.tickCount = 0;

                try {
                    this.player.saveCurrentPosition();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            ++this.tickCount;
        }

    }
}
