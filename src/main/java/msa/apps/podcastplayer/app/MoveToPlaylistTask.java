/*
 * Background task that retags a collection of episode ids to a target playlist tag, then clears
 * the static PlaylistAdapter selection and has the fragment reload and redraw. The stored tag from
 * AppPreferences decides whether the extra unplayed and download steps run. Database exceptions
 * are caught and logged in the background step, so the completion step always follows and always
 * resets the selection.
 */
package msa.apps.podcastplayer.app;

import java.util.Collection;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;
import msa.apps.podcastplayer.util.DebugLog;

class MoveToPlaylistTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;
    /**
     * Tag written to the playlist state of every episode in the collection.
     */
    final long tagUuid;
    final Collection episodes;

    MoveToPlaylistTask(PlaylistFragment fragmnet, long playlistTagUUID,
                       Collection episodes)
    {
        this.fragment = fragmnet;
        this.tagUuid = playlistTagUUID;
        this.episodes = episodes;
    }

    /**
     * Every episode is retagged to tagUuid. Only when the stored playlist tag is 1 are the
     * episodes also marked unplayed. Downloads are then updated only if download sync is
     * on. The collection must hold only Strings for the array cast. The result is always null.
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        // Read before the retag so the comparison below uses the tag stored at the time of this
        // move. For example, a stored value of 1 with any target runs the unplayed and download
        // steps.
        long oldPlaylistTagUuid = AppPreferences.getPlaylistTagUuid();
        DebugLog.warn("oldPlaylistTagUUID " + oldPlaylistTagUuid + " playlistTagUUID " + tagUuid);
        try {
            DbManager.INSTANCE
                    .playlistTable.setStatesByUuids(episodes, tagUuid);
            if (oldPlaylistTagUuid == 1) {
                DbManager.INSTANCE.episodeTable.setPlayedForAll(episodes, false);

                if (AppPreferences.getStartDownloadWhenAdded()) {
                    // toArray fills the presized String array in place. If an element is not a
                    // String, it throws ArrayStoreException, which the catch below logs, and the
                    // downloads are not queued.
                    DownloadManager.INSTANCE.addDownloads(
                            (String[]) episodes
                            .toArray(new String[episodes.size()]));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * This runs whatever happened in the background: the selection is cleared, then the playlist
     * and list reload.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        // Clearing the selection comes before the reload so the redrawn list shows no leftover
        // checks.
        PlaylistAdapter.clearSelected();
        fragment.reloadPlaylist();
        fragment.notifyAdapterChanged();
    }
}
