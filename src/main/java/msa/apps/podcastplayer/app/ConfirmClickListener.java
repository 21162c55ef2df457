/*
 * Confirm-button handler: asks the activity to add the podcast and, only when addPodcast returns
 * true, reports RESULT_OK and closes it.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final UserPodcastInputActivity activity;

    ConfirmClickListener(UserPodcastInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (activity.addPodcast()) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } catch (Exception ex) {
            // An exception also closes the activity, but with no result set, and the stack trace
            // is printed.
            activity.finish();
            ex.printStackTrace();
        }
    }
}
