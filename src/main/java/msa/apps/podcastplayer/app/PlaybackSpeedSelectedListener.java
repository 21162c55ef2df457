/*
 * Applies a speed chosen in the speed dialog. It saves the speed in AppPreferences, labels the
 * owner's speed button with one decimal place (1.5 becomes "1.5x"), and sets the speed on the
 * player.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.settings.AppPreferences;

class PlaybackSpeedSelectedListener implements msa.apps.podcastplayer.app.timepicker.PlaybackSpeedListener {
    final SpeedDialogClickListener parent;

    PlaybackSpeedSelectedListener(final SpeedDialogClickListener parent1) {
        parent = parent1;
    }

    @Override
    public void onSpeedChanged(final float speed) {
        AppPreferences.setVariablePlaybackSpeed(speed, parent.owner.getContext());
        parent.owner.speedButton.setText(String.format("%.1fx", speed));
        PodcastPlayer.getInstance().setPlaybackSpeed(speed);
    }
}
