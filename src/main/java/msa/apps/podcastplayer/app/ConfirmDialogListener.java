/*
 * Handles the confirm button of the episode delete dialog. It closes the dialog, saves the chosen
 * delete option and whether to ask again, then deletes the captured episodes.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.util.Collection;

import msa.apps.podcastplayer.settings.AppPreferences;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final Collection items;
    final EpisodeListFragment owner;
    final RadioButton radioButton;
    final CheckBox checkBox;

    ConfirmDialogListener(EpisodeListFragment fragment, RadioButton radioButton, CheckBox checkBox, Collection collection) {
        this.owner = fragment;
        this.radioButton = radioButton;
        this.checkBox = checkBox;
        this.items = collection;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        boolean z = false;
        // Dismissing first means the dialog closes even if saving or deleting below throws.
        dialogInterface.dismiss();
        try {
            if (!this.radioButton.isChecked()) {
                z = true;
            }
            // Example: a checked radio button stores 0 and an unchecked one stores 1. The same
            // checked state is passed to deleteEpisodes.
            int z2 = z ? 1 : 0;
            AppPreferences.setEpisodeListDeleteOption(this.owner.getContext(), z2);
            if (this.checkBox.isChecked()) {
                // Only a checked box changes this setting; an unchecked box leaves the earlier
                // answer in place.
                AppPreferences.setAskEpisodeListDeleteOption(this.owner.getActivity(), false);
            }
            this.owner.deleteEpisodes(this.items, this.radioButton.isChecked());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
