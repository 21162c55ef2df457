/*
 * Loads an episode and its feed on a background thread, then refreshes the owner's now-playing
 * screen. The background step stores both in NowPlayingFragment's static currentPodcast and
 * currentFeed, and keeps the two played values in fields. The UI step reads them to set the
 * controls, artwork, info and pager, and hands position and size to the owner's event handlers. If
 * no episode is found, the UI step does nothing.
 */
package msa.apps.podcastplayer.app;

import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.PlayMode;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.event.Timestamp;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class NowPlayingLoadTask extends ThreadPoolTask {
    final NowPlayingFragment owner;
    final String podcastId;
    /**
     * Filled from getIsPlayed in the background step and passed as the position value of the
     * PlaybackPositionEvent.
     */
    int progress;
    /**
     * Filled from getPlayedTime and passed as the total value of the same event.
     */
    int total;

    NowPlayingLoadTask(final NowPlayingFragment owner1, final String podcastId1) {
        owner = owner1;
        podcastId = podcastId1;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return loadNowPlaying();
    }

    @Override
    protected void onPostExecute(final Object result) {
        updateNowPlayingUi((Boolean)result);
    }

    protected Boolean loadNowPlaying(final Void... params) {
        try {
            NowPlayingFragment.currentPodcast = DbManager.INSTANCE.episodeTable.getEpisode(podcastId);
            if (NowPlayingFragment.currentPodcast == null) {
                return false;
            }

            NowPlayingFragment.currentFeed = DbManager.INSTANCE.podTable.getPodcast(NowPlayingFragment.currentPodcast.getName());
            // If the episode row has no uuid, the player's now-playing uuid is used; if the player
            // has no episode either, the lookups below get null.
            String dbUuid = NowPlayingFragment.currentPodcast.getUuid();
            if (dbUuid == null) {
                final PodcastPlayer player = PodcastPlayer.getInstance();
                if (player.getEpisode() != null) {
                    dbUuid = player.getEpisode().getNowPlayingUuid();
                }
            }

            progress = DbManager.INSTANCE.episodeTable.getIsPlayed(dbUuid);
            total = DbManager.INSTANCE.episodeTable.getPlayedTime(dbUuid);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        // Exceptions after the null check still return true, so the UI step runs with whatever the
        // static fields and counters hold; the counters default to 0.
        return true;
    }

    protected void updateNowPlayingUi(final Boolean result) {
        // The result is false only when no episode was found, and then nothing on screen changes.
        if (!result) {
            return;
        }

        // Each group of updates has its own try, so a failure in one group still lets the later
        // groups run.
        try {
            final ImageButton playMode = (ImageButton)owner.findView(R.id.now_playing_mode);
            if (AppPreferences.getPlayMode() == PlayMode.PLAYLIST) {
                playMode.setImageResource(R.drawable.playlist_play);
            }
            else {
                playMode.setImageResource(R.drawable.single_play);
            }

            final TextView titleView = (TextView)owner.findView(R.id.textView_full_title);
            if (titleView != null) {
                titleView.setText(NowPlayingFragment.currentPodcast.getDescription());
            }

            if (owner.speedButton != null) {
                // The speed button is shown only on API level 23 or higher.
                if (Build.VERSION.SDK_INT >= 23) {
                    owner.speedButton.setVisibility(View.VISIBLE);
                }
                else {
                    owner.speedButton.setVisibility(View.GONE);
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            NowPlayingFragment.loadArtwork(owner.getContext(), owner.getView());
            NowPlayingFragment.bindEpisodeInfo(owner.getView());
            if (owner.pagerAdapter != null) {
                // The adapter's getItemPosition returns -2, so this call rebuilds both pages for
                // the new episode.
                owner.pagerAdapter.notifyDataSetChanged();
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            // The stored position and the episode size are handed directly to the owner's
            // onEventMainThread overloads.
            owner.onEventMainThread(new PlaybackPositionEvent(podcastId, progress, total, true));
            owner.onEventMainThread(new Timestamp(NowPlayingFragment.currentPodcast.getSizeBytes()));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try blocks, so it runs whenever an episode was found, even if
        // earlier updates failed.
        owner.updateShareIntent();
    }
}
