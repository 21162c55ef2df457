/*
 * Handles the rating dialog's Later button by storing a run count of -100. RatePrompt's counter
 * then climbs again and reaches 10 only after 110 more counted launches.
 */
package msa.apps.podcastplayer.settings;

import android.content.DialogInterface;

class LaterClickListener implements DialogInterface.OnClickListener {
    final RatePrompt prompt;

    LaterClickListener(RatePrompt prompt) {
        this.prompt = prompt;
    }

    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.setRunCount(-100);
        prompt.saveRunCount(-100);
    }
}
