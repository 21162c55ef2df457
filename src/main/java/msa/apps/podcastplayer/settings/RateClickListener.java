/*
 * Handles the rating dialog's Rate button. It stores a run count of 100 so RatePrompt stops
 * prompting, then opens the prompt's url with ACTION_VIEW.
 */
package msa.apps.podcastplayer.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateClickListener implements DialogInterface.OnClickListener {
    final RatePrompt prompt;

    RateClickListener(RatePrompt prompt) {
        this.prompt = prompt;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // The count is stored before the launch, so the prompt stays off even if parsing the
            // url or starting the activity throws.
            AppPreferences.setRunCount(100);
            prompt.saveRunCount(100);
            Intent rateApp = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(prompt.url));
            // NO_HISTORY keeps the launched activity off the back stack once the user leaves it.
            rateApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            prompt.context.startActivity(rateApp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
