/*
 * Handles the rating dialog's No button by storing a run count of 1000000. That is above 10, so
 * RatePrompt neither counts further nor shows the dialog again.
 */
package msa.apps.podcastplayer.settings;

import android.content.DialogInterface;

class NoClickListener implements DialogInterface.OnClickListener {
    final RatePrompt prompt;

    NoClickListener(RatePrompt prompt) {
        this.prompt = prompt;
    }

    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.setRunCount(1000000);
        prompt.saveRunCount(1000000);

    }
}
