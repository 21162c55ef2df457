/*
 * Opens a new playback speed dialog in the owner's activity on each click. The dialog's listener
 * is given this object, and through it the chosen speed reaches the owner's preferences, button
 * and player.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import msa.apps.podcastplayer.app.timepicker.PlaybackSpeedDialog;

class SpeedDialogClickListener implements View.OnClickListener {
    final NowPlayingFragment owner;

    SpeedDialogClickListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    @Override
    public void onClick(final View view) {
        try {
            final PlaybackSpeedDialog dialog = new PlaybackSpeedDialog();
            dialog.setListener(new PlaybackSpeedSelectedListener(this));
            dialog.showSpeedDialog(owner.getActivity());
        }
        catch (final Exception e) {
            // Errors while building or showing the dialog are printed, and no dialog appears.
            e.printStackTrace();
        }
    }
}
