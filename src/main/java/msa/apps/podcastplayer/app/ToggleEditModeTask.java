package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class ToggleEditModeTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;

    ToggleEditModeTask(PlaylistFragment fragment) {this.fragment = fragment;}

    /**
     * Each run flips selectAllOnToggle, so runs alternate between selecting all and clearing. The
     * flag flips before the lookup, so a failing lookup still flips it.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if(fragment.selectAllOnToggle) {
                // Select every episode of the current playlist
                fragment.selectAllOnToggle = false;
                PlaylistAdapter.selectAll(
                        PlaylistManager.INSTANCE.listItems(AppPreferences.getPlaylistTagUuid()));
            } else {
                fragment.selectAllOnToggle = true;

                PlaylistAdapter.clearSelection();
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        return true;
    }

    /**
     * The adapter and the list are refreshed even if the background step threw.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        fragment.notifyAdapterChanged();
        fragment.refreshList();
    }
}
