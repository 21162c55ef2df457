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
     * The flag is written in doInBackground. A failure is printed and true is still returned.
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
     * onPlaylistFlagChanged is always called, even if saving the flag failed.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        try {
            fragment.onPlaylistFlagChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
