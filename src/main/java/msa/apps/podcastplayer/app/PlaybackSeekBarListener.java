/*
 * Drives seeking from the now-playing screen's discrete seek bar. The bar value is read as a
 * percentage of the length returned by owner.getPlaybackPosition(), which b stores. The two a
 * callbacks turn that percentage into a position. While audio plays, the player seeks directly.
 * Otherwise the position is only shown, and the single-argument a also stores it in the episode
 * table.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.util.TimeFormatter;

import nls.apps.ui.discreteseekbar.DiscreteSeekBar;
import nls.apps.ui.discreteseekbar.h;

class PlaybackSeekBarListener implements h {
    final NowPlayingFragment owner;
    /**
     * Starts at -1 and is set only in b, so the not-playing branches stay off until b has run. For
     * example, a value of 25 with a duration of 200000 gives 50000.
     */
    private long duration;

    PlaybackSeekBarListener(final NowPlayingFragment owner1) {
        owner = owner1;
        duration = -1;
    }

    @Override
    public void a(final DiscreteSeekBar seekBar) {
        try {
            final PodcastPlayer player = PodcastPlayer.getInstance();
            // While playing, the label goes from the loading text that b shows back to the
            // now-playing text.
            if (player.isActuallyPlaying()) {
                final TextView titleView = (TextView)owner.findView(R.id.now_playing_label);
                if (titleView != null) {
                    titleView.setText(owner.getString(R.string.now_playing));
                }
            }

            final int progressValue = seekBar.a();
            // The float product is cast to int, so positions are truncated toward zero.
            final int newPosition = (int)((progressValue / 100.0f) * duration);
            if (player.isActuallyPlaying()) {
                player.seekTo(newPosition);
            }
            else if (duration > 0) {
                // The uuid is taken from currentPodcast first, and from the player's now-playing
                // episode only when that is null.
                String uuid = null;
                if (NowPlayingFragment.currentPodcast != null) {
                    uuid = NowPlayingFragment.currentPodcast.getUuid();
                }

                if (uuid == null && player.getEpisode() != null) {
                    uuid = player.getEpisode().getNowPlayingUuid();
                }

                // Without playback, the new position and the bar percentage are written to the
                // episode table, and the time label shows the position.
                DbManager.INSTANCE.episodeTable.setPlayed(uuid, newPosition, progressValue);
                final String positionText = TimeFormatter.formatTime(newPosition);
                final TextView playingTimer = (TextView)owner.findView(R.id.textView_pod_play_timing);
                if (playingTimer != null) {
                    playingTimer.setText(positionText);
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(final DiscreteSeekBar seekBar) {
        try {
            if (PodcastPlayer.getInstance().isActuallyPlaying()) {
                final TextView titleView = (TextView)owner.findView(R.id.now_playing_label);
                // While playing, the label switches to the loading text and the progress bar is
                // made visible.
                titleView.setText(owner.getString(R.string.loading_wait));
                final ProgressBar progress = (ProgressBar)owner.findView(R.id.progressBar_podcast_play);
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            // The length is stored here and reused by both a callbacks until b runs again.
            duration = owner.getPlaybackPosition();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(final DiscreteSeekBar seekBar, final int value, final boolean fromUser) {
        // Only user changes seek or update the label; changes made from code return at once.
        if (!fromUser) {
            return;
        }

        try {
            final PodcastPlayer player = PodcastPlayer.getInstance();
            // This uses the same percentage scaling as the single-argument a, but the label is
            // formatted with PodcastPlayer.formatTime and nothing is stored.
            final int newPosition = (int)((value / 100.0f) * duration);
            if (player.isActuallyPlaying()) {
                player.seekTo(newPosition);
            }
            else if (duration > 0) {
                final String positionText = PodcastPlayer.formatTime((long) newPosition);
                final TextView playingTimer = (TextView)owner.findView(R.id.textView_pod_play_timing);
                if (playingTimer != null) {
                    playingTimer.setText(positionText);
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
