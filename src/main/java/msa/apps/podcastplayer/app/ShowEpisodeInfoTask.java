/*
 * Shows the episode info dialog for one adapter index. The background step maps the index to a
 * single episode id and loads that episode from the database. Afterwards a dialog is opened with
 * the episode and the podcast found for it.
 */
package msa.apps.podcastplayer.app;

import android.support.v4.app.FragmentManager;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.app.timepicker.EpisodeInfoDialog;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class ShowEpisodeInfoTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;
    final int episodeId;
    /**
     * Set by doInBackground and read in onPostExecute. It stays null when the lookup fails.
     */
    FeedEpisode episode = null;

    ShowEpisodeInfoTask(PlaylistFragment fragment, int episodeId) {
        this.fragment = fragment;
        this.episodeId = episodeId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            PlaylistAdapter adapter = fragment.getPlaylistAdapter();
            // With no adapter the method still returns true with episode null. The null check in
            // onPostExecute then blocks the dialog.
            if (adapter != null) {
                Collection episodeIds =
                        adapter.getIdsAt(
                                new int[]{episodeId});
                // Exactly one id is required, so null, empty or multi-id results return false.
                if (episodeIds != null && episodeIds.size() == 1) {
                    episode =
                            DbManager.INSTANCE.episodeTable.getEpisode(
                                    (String) episodeIds.iterator().next());
                    if(episode == null)
                        return false;
                } else
                    return false;
            }
        } catch (Exception ex) {
            // An exception also ends in true, so the result alone does not prove an episode was
            // found.
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Both checks are needed, because true can come back with no episode loaded.
        if (result && episode != null) {
            FragmentManager fragmentManager =
                    fragment.getActivity().getSupportFragmentManager();
            EpisodeInfoDialog dialog =
                    new EpisodeInfoDialog();
            dialog.setEpisode(episode);
            // The podcast is looked up with the episode's getName value passed as the podcast
            // uuid.
            dialog.setPodcastItem(DbManager.INSTANCE.categoryTable.findByPoduuid(episode.getName()));
            dialog.show(fragmentManager, "episodeInfoFragment");
        }
    }
}
