/*
 * Adds one episode to the playlist on a pool thread, then shows a confirmation through the owning
 * fragment. The background step reads the episode, takes the podcast's default playlist value,
 * adds the entry and may start a download.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class AddEpisodeToPlaylistTask extends ThreadPoolTask {
    final String episodeId;
    final EpisodeListFragment owner;

    AddEpisodeToPlaylistTask(EpisodeListFragment fragment, String str) {
        this.owner = fragment;
        this.episodeId = str;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The background step always returns null, so onPostExecute receives null cast to Void.
        return runAddToPlaylist();
    }

    @Override
    protected void onPostExecute(Object result) {
        showAddToPlaylistResult((Void) result);
    }

    /**
     * Updates the playlist entry for one episode; an unknown id does nothing.
     */
    protected Void runAddToPlaylist(Void... voids) {
        try {
            // An unknown episode id returns null here, and the whole step is skipped.
            FeedEpisode feedEpisode = DbManager.INSTANCE.episodeTable.getEpisode(this.episodeId);
            if (feedEpisode != null) {
                long j = -1;
                if (-1 == -1) {
                    // Uses the podcast's stored priority, and -1 (none stored) becomes 0.
                    j = DbManager.INSTANCE.podTable.getDefaultPlaylist(feedEpisode.getName());
                }
                if (j == -1) {
                    j = 0;
                }
                // The entry is keyed by episode id and carries the episode's date in milliseconds
                // together with the value j.
                PlaylistManager.INSTANCE.addEntry(this.episodeId, feedEpisode.getDateMillis(), j);
                // A download starts only when the preference is on and the podcast's media URL
                // fails isPrpPodUrl. startDownload is called from the background work here, and a
                // failed lookup is logged.
                if (AppPreferences.getStartDownloadWhenAdded() && !Podcast.isPrpPodUrl(DbManager.INSTANCE.categoryTable.findByPoduuid(feedEpisode.getName()).getMediaUrl())) {
                    this.owner.startDownload(this.episodeId);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the step still returns null, so the confirmation step
            // runs anyway.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The message appears even if the update failed. It is skipped when the fragment has no
     * context.
     */
    protected void showAddToPlaylistResult(Void voidR) {
        // getContext returns null once the fragment is detached, which is why it is checked before
        // getString.
        Context context = this.owner.getContext();
        if (context != null) {
            this.owner.showInfoMessage(context.getString(R.string.One_item_has_been_added_to_playlist));
        }
    }
}
