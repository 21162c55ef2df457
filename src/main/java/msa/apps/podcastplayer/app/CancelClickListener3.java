package msa.apps.podcastplayer.app;

import android.view.View;

class CancelClickListener3 implements View.OnClickListener {
        final AddVirtualPodcastInputActivity activity;

        CancelClickListener3(AddVirtualPodcastInputActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Ends the activity directly; no result is set here.
            activity.finish();
        }
    }
