package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.app.service.PlayBackServiceController;
import msa.apps.podcastplayer.app.timepicker.TimeSetListener;
import msa.apps.podcastplayer.settings.AppPreferences;

class SleepTimerListener implements TimeSetListener {
    final NowPlayingFragment owner;

    SleepTimerListener(final NowPlayingFragment owner1) {
        owner = owner1;
    }

    /**
     * The minutes are saved before the service controller is asked to refresh, so the refresh sees
     * the new setting.
     */
    @Override
    public void onTimeSet(final int minutes) {
        AppPreferences.setSleepModeTimer(minutes, owner.getContext());
        PlayBackServiceController.getController(owner.getContext()).refresh();
        AppPreferences.setLocationPromptShown(true);
    }
}
