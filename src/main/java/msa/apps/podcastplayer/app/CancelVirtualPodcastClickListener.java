/*
 * The cancel button handler on the virtual podcast screen. Closing the screen means nothing
 * entered there is saved.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class CancelVirtualPodcastClickListener implements View.OnClickListener {
        final AddVirtualPodcastInputActivity activity;

        CancelVirtualPodcastClickListener(AddVirtualPodcastInputActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Ends the activity directly; no result is set here.
            activity.finish();
        }
    }
