/*
 * Confirm-button handler: saves the user radio station and, only when saveUserRadio returns true,
 * reports RESULT_OK and closes the activity.
 */
package msa.apps.podcastplayer.app;

import android.app.Activity;
import android.view.View;

class RadioConfirmClickListener implements View.OnClickListener {

    final UserRadioInputActivity activity;
    RadioConfirmClickListener(UserRadioInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (activity.saveUserRadio()) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } catch (Exception ex) {
            // An exception also closes the activity, but with no result set.
            activity.finish();
            ex.printStackTrace();
        }
    }
}
