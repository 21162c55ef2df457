package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class FlagUpdateTask extends ThreadPoolTask<Void, Void, Boolean>
{
    final PlaylistFragment fragment;
    final boolean enabled;

    FlagUpdateTask(PlaylistFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    /**
     * The playlist tags are read in doInBackground (again when enabled is true). A failure is
     * printed and true is still returned.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            AppPreferences.refreshSortItems(enabled, fragment.getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * The spinner is always set up, even if reading the tags failed.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        try {
            fragment.setupPlaylistSpinner();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
