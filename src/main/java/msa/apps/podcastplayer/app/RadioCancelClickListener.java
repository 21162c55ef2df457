/*
 * Cancel-button handler that closes the radio input activity without setting any result.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class RadioCancelClickListener implements View.OnClickListener {

    final UserRadioInputActivity activity;
    RadioCancelClickListener(UserRadioInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
