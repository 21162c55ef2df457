/*
 * Runs a subscription change off the UI thread. It calls setSubscribed with false for the stored
 * URL, using the activity's application context, and prints any exception instead of letting it
 * end the thread.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;

class SubscribeThread extends Thread {
    final PodcastInfoActivity activity;
    final String podcastUrl;

    SubscribeThread(final PodcastInfoActivity activity, final String url) {
        super();
        this.activity = activity;
        podcastUrl = url;
    }

    @Override
    public void run() {
        try {
            SubscriptionManager.Instance.setSubscribed(
                    activity.getApplicationContext(), podcastUrl, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
