/*
 * Handles a duration chosen in the sleep timer dialog by saving it, starting the service's sleep
 * timer and setting the flag the fragment reads as the timer's on state.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.app.service.PlayBackServiceController;
import msa.apps.podcastplayer.app.timepicker.TimeSetListener;
import msa.apps.podcastplayer.settings.AppPreferences;

class SleepTimerSelectionListener implements TimeSetListener {
    final RadioPlayerFragment fragment;

    SleepTimerSelectionListener(RadioPlayerFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onTimeSet(int value) {
        // The saved minutes become the dialog's starting value the next time it opens.
        AppPreferences.setSleepModeTimer(value, fragment.getContext());
        PlayBackServiceController.getInstance(fragment.getContext()).startSleepTimer();
        // The same flag that toggleSleepTimer flips, so a later menu toggle cancels this timer.
        AppPreferences.setLocationPromptShown(true);
    }
}
