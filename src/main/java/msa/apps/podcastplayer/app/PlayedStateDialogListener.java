/*
 * Applies the choice from the remove-from-playlist dialog. It stores the delete option, can turn
 * off future prompts, and then removes the episodes through the fragment, with file deletion
 * following the radio button.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.util.Collection;

import msa.apps.podcastplayer.settings.AppPreferences;

class PlayedStateDialogListener implements DialogInterface.OnClickListener
{
    final PlaylistFragment fragment;
    final RadioButton radioButton;
    final CheckBox checkBox;
    final Collection episodes;
    PlayedStateDialogListener(PlaylistFragment fragment, RadioButton radioButton,
                              CheckBox checkBox, Collection episodes) {
        this.fragment = fragment;
        this.radioButton = radioButton;
        this.checkBox = checkBox;
        this.episodes = episodes;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // A checked radio button stores 0 and an unchecked one stores 1. The same checked
            // state is passed below as the flag for deleting files.
            AppPreferences.setPlaylistDeleteOption(!radioButton.isChecked() ? 1 : 0, fragment.getContext());
            // Only a checked box writes false, so an unchecked box leaves the earlier ask setting
            // unchanged.
            if (checkBox.isChecked()) {
                AppPreferences.setAskPlaylistDeleteOption(false, fragment.getActivity());
            }
            fragment.removeEpisodes(episodes, radioButton.isChecked());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
