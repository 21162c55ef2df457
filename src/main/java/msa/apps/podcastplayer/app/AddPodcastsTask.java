/*
 * Adds a set of episodes to their playlists and may start their downloads. doInBackground runs
 * runAddPodcasts. For each episode id it looks up the episode, picks its podcast's default
 * playlist and collects one PlaylistEntry. It then hands the whole list to PlaylistManager in a
 * single addItems call. While looping it records in hasNonPrpPodcast whether any episode belongs
 * to a podcast whose media URL fails isPrpPodUrl. onPostExecute reads that flag, so it must run
 * only after the loop has finished.
 */
package msa.apps.podcastplayer.app;

import java.util.ArrayList;
import java.util.Collection;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.playlist.PlaylistEntry;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class AddPodcastsTask extends ThreadPoolTask {
    final Collection episodeIds;
    /**
     * Once set true it stays true, and the podcast lookup below is skipped for the remaining
     * episodes.
     */
    boolean hasNonPrpPodcast = false;
    final EpisodeListFragment owner;

    AddPodcastsTask(EpisodeListFragment fragment, Collection collection) {
        this.owner = fragment;
        this.episodeIds = collection;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runAddPodcasts();
    }

    @Override
    protected void onPostExecute(Object result) {
        showAddPodcastsResult((Void) result);
    }

    protected Void runAddPodcasts(Void... voids) {
        try {
            ArrayList arrayList = new ArrayList();
            for (String str : (Collection<String>) this.episodeIds) {
                // A missing episode or a failure here ends the loop, and addItems is then not
                // called for any entry.
                FeedEpisode feedEpisode = DbManager.INSTANCE.episodeTable.getEpisode(str);
                String name = feedEpisode.getName();
                if (!this.hasNonPrpPodcast) {
                    try {
                        // The episode's name serves as the podcast uuid for this lookup. A failed
                        // lookup is only logged and leaves the flag unchanged for this episode.
                        if (!Podcast.isPrpPodUrl(DbManager.INSTANCE.categoryTable.findByPoduuid(name).getMediaUrl())) {
                            this.hasNonPrpPodcast = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long j = DbManager.INSTANCE.podTable.getDefaultPlaylist(feedEpisode.getName());
                // -1 means no value is stored
                if (j == -1) {
                    j = 0;
                }
                arrayList.add(new PlaylistEntry(str, feedEpisode.getDateMillis(), j));
            }
            PlaylistManager.INSTANCE.addItems(arrayList);
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    protected void showAddPodcastsResult(Void voidR) {
        // Downloads start only when the preference asks for it and at least one added episode came
        // from a podcast whose media URL failed isPrpPodUrl.
        if (AppPreferences.getStartDownloadWhenAdded() && this.hasNonPrpPodcast) {
            this.owner.downloadSelectedItems();
        }
    }
}
