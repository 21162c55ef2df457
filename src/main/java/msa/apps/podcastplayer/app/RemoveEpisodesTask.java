/*
 * Removes the given episodes from playlists in the background. When asked, it also deletes their
 * downloaded files, then clears the selection and reloads the playlist on completion.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class RemoveEpisodesTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;
    final Collection episodes;
    final boolean deleteFiles;

    RemoveEpisodesTask(PlaylistFragment fragment, Collection episodes,
                       boolean deleteFiles) {
        this.fragment = fragment;
        this.episodes = episodes;
        this.deleteFiles = deleteFiles;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            PlaylistManager.INSTANCE.deleteItems(episodes);
            if (deleteFiles) {
                // Every entry must be a String. Otherwise the copy throws after the playlist rows
                // are already deleted, and the error is only printed.
                DownloadManager.INSTANCE.deleteDownloads((String[]) episodes.toArray(new String[episodes.size()]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The result is always null, and onPostExecute ignores it.
        return null;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Clearing the selection before the adapter is notified lets rows redraw unselected. The
        // list state is saved after the reload.
        PlaylistAdapter.clearSelected();
        fragment.notifyAdapterChanged();
        fragment.reloadPlaylist();
        fragment.saveListState();
    }
}
