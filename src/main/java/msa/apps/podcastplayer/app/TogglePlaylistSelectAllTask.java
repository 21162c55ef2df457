/*
 * Background task that alternates between selecting every episode of the stored playlist and
 * clearing the selection. PlaylistFragment.editMode is the toggle state, and the selection is held
 * statically in PlaylistAdapter. The fragment redraws afterwards.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.adapter.PlaylistAdapter;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class TogglePlaylistSelectAllTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;

    TogglePlaylistSelectAllTask(PlaylistFragment fragment) {this.fragment = fragment;}

    /**
     * Each run flips editMode, so runs alternate between selecting all and clearing. The
     * flag flips before the lookup, so a failing lookup still flips it.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Example: with editMode true, this run selects all and sets the flag to false. The
            // next run clears the selection and sets it back to true.
            if(fragment.editMode) {
                // Select every episode of the current playlist
                fragment.editMode = false;
                PlaylistAdapter.setSelectedIds(
                        PlaylistManager.INSTANCE.listItems(AppPreferences.getPlaylistTagUuid()));
            } else {
                fragment.editMode = true;

                // Clearing the selection needs no database access, so this branch only fails if
                // the adapter call throws.
                PlaylistAdapter.clearSelected();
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
        fragment.notifyAdapterChanged();
    }
}
