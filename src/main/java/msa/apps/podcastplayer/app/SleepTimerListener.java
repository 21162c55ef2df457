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
     * The minutes are saved before the sleep timer is started again, so it counts down the new
     * setting.
     */
    @Override
    public void onTimeSet(final int minutes) {
        AppPreferences.setSleepModeTimer(minutes, owner.getContext());
        PlayBackServiceController.getInstance(owner.getContext()).startSleepTimer();
        AppPreferences.setLocationPromptShown(true);
    }
}
