/*
 * Confirms a bulk delete: it closes the dialog first, then lists every item of the playlist tag
 * currently stored in preferences and hands them all to the fragment's deleteSelectedEpisodes.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

import java.util.Collection;

import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.settings.AppPreferences;

class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener
{
    final PlaylistFragment fragment;

    ConfirmDeleteDialogListener(PlaylistFragment fragment) {this.fragment = fragment;}

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        // If listing or deleting throws, the error is only printed, and the dialog is already
        // gone.
        try {
            Collection<String> episodes =
                    PlaylistManager.INSTANCE.listItems(AppPreferences.getPlaylistTagUuid());
            fragment.deleteSelectedEpisodes(episodes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
