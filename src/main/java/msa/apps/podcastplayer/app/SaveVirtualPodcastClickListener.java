/*
 * Saves the virtual podcast entered in the activity when clicked. On success the activity finishes
 * with RESULT_OK. A false result keeps the activity open. An exception finishes it without setting
 * a result.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.view.View;

class SaveVirtualPodcastClickListener implements android.view.View.OnClickListener {

    final AddVirtualPodcastInputActivity activity;
    SaveVirtualPodcastClickListener(final AddVirtualPodcastInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        try {
            final boolean success = activity.saveVirtualPodcast();
            if (success) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
        catch (final Exception e) {
            // finish() is called before the trace is printed, so the screen closes even when
            // saving throws.
            activity.finish();
            e.printStackTrace();
        }
    }
}
