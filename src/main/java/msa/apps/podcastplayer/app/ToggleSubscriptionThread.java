/*
 * Flips a podcast's subscription on a background thread. It reads whether the URL is cached and
 * calls setSubscribed with the opposite value, so a cached URL is unsubscribed and an uncached one
 * subscribed. Any exception is printed.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;

class ToggleSubscriptionThread extends Thread {
    final PodcastInfoActivity activity;
    final String podcastUrl;

    ToggleSubscriptionThread(final PodcastInfoActivity activity, final String url) {
        super();
        this.activity = activity;
        podcastUrl = url;
    }

    @Override
    public void run() {
        try {
            boolean isSubscribed = SubscriptionManager.Instance
                    .isCached(podcastUrl);
            SubscriptionManager.Instance.setSubscribed(
                    activity.getApplicationContext(), podcastUrl,
                    !isSubscribed);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
