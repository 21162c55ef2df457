/*
 * Handles a tap in the playlist chooser. The tapped position indexes the same list that backs the
 * dialog's adapter, and the chosen PlaylistTag's id goes to the callback.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import java.util.ArrayList;

import msa.apps.podcastplayer.playlist.PlaylistTag;

class PlaylistChoiceListener implements DialogInterface.OnClickListener {

    final ArrayList playlists;
    final BaseListFragment owner;
    final PlaylistIdCallback callback;

    PlaylistChoiceListener(final BaseListFragment owner,
            final ArrayList playlists, final PlaylistIdCallback callback) {
        this.owner = owner;
        this.playlists = playlists;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (playlists != null) {
            try {
                // A position outside the list or an entry that is not a PlaylistTag throws here
                // and is printed. The dismiss below is reached either way, so one tap closes the
                // dialog.
                PlaylistTag tag = (PlaylistTag) playlists.get(which);
                long playlistId = tag.getId();

                if (callback != null) {
                    callback.onPlaylistSelected(playlistId);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }

        dialog.dismiss();
    }

}
