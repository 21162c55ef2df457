/*
 * Maps the two items of the playback-mode menu to PlayMode values and sets the chosen one on the
 * fragment, reached through the parent listener.
 */
package msa.apps.podcastplayer.app;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.PlayMode;

class PlaybackModeMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PlaybackModeClickListener parent;

    PlaybackModeMenuListener(final PlaybackModeClickListener parent1) {
        parent = parent1;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_playback_mode_playlist_mode:
                parent.owner.setPlayMode(PlayMode.PLAYLIST);
                // Returning true marks the click as handled; any other item id returns false and
                // leaves the play mode unchanged.
                return true;
            case R.id.action_playback_mode_single_play_mode:
                parent.owner.setPlayMode(PlayMode.SINGLE);
                return true;
        }

        return false;
    }
}
