/*
 * Switches the shown playlist when the spinner selection moves to a different tag. It saves the
 * list state, stores the new tag id and starts a playlist load.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import msa.apps.podcastplayer.media.LoadMode;
import msa.apps.podcastplayer.playlist.PlaylistTag;
import msa.apps.podcastplayer.settings.AppPreferences;

class PlaylistSelectedListener implements AdapterView.OnItemSelectedListener
{
    final PlaylistFragment fragment;
    /**
     * Tags matching spinner positions. Positions at or past its size have no tag.
     */
    final ArrayList playlists;

    PlaylistSelectedListener(PlaylistFragment fragment, ArrayList playlists) {
        this.fragment = fragment;
        this.playlists = playlists;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        long selectedPlaylistTagUUID = AppPreferences.getPlaylistTagUuid();
        // If playlists holds 3 tags, position 3 is skipped. Picking the tag that is already stored
        // does nothing either, so no reload runs.
        if (position < playlists.size() && ((PlaylistTag) playlists.get(position)).getId() != selectedPlaylistTagUUID ) {
            // The list state is saved before the stored tag id changes.
            fragment.saveListState();
            fragment.savePlaylistTagUuid(((PlaylistTag) playlists.get(position)).getId());
            fragment.startLoad(LoadMode.LOAD_PLAYLIST);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        
    }
}
