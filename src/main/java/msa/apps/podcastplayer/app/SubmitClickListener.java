/*
 * Reads the feed URL from the fetch field and passes it to the activity's fetchFeed.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final UserPodcastInputActivity activity;

    SubmitClickListener(UserPodcastInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            String url = activity.readText(activity.xmlFetchInput);
            // A null from readText stops here and nothing is fetched.
            if (url == null) {
                return;
            }
            activity.fetchFeed(url);
        } catch (Exception ex) {
            // An exception closes the activity.
            activity.finish();
            ex.printStackTrace();
        }
    }
}
