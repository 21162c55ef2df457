/*
 * Deletes the episode at one adapter index. The background step turns that index into ids through
 * the fragment's adapter, and the post-execute step passes them to the fragment's delete routine.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class DeleteEpisodeTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;
    /**
     * Passed to getIdsAt as the single index to look up.
     */
    final int episodeId;
    Collection episodes = null;

    DeleteEpisodeTask(PlaylistFragment fragment, int episodeId) {
        this.fragment = fragment;
        this.episodeId = episodeId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            PlaylistAdapter adapter = fragment.getPlaylistAdapter();
            if (adapter != null)
                episodes = adapter.getIdsAt(
                        new int[]{episodeId});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        try {
            // episodes is still null if the adapter was missing or the lookup threw. It is passed
            // on anyway, and any exception is printed.
            fragment.deleteSelectedEpisodes(episodes);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
