package msa.apps.podcastplayer.app;

import java.util.ArrayList;
import java.util.Collection;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.database2.DownloadManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class AddEpisodeTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;
    final String playlistTag;

    AddEpisodeTask(PlaylistFragment fragment, String playlistTag) {
        this.fragment = fragment;
        this.playlistTag = playlistTag;
    }

    /**
     * playlistTag is used as a single episode id. It is tagged with 0, marked unplayed, and
     * its download is updated only when sync is on. Failures are printed, and the result is always
     * null.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            Collection episodes = new ArrayList();
            episodes.add(playlistTag);
            DbManager.INSTANCE
                    .playlistTable.setStatesByUuids(episodes, 0);
            DbManager.INSTANCE
                    .episodeTable.setPlayedForAll(episodes, false);

            if (AppPreferences.getStartDownloadWhenAdded()) {
                DownloadManager.INSTANCE
                        .addDownloads(new String[]{ playlistTag });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Reloads the playlist whatever happened in the background.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        fragment.reloadPlaylist();
    }
}
