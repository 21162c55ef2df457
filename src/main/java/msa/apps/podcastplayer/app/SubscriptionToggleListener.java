/*
 * On a click, a podcast whose feed URL is cached in SubscriptionManager gets the removal dialog
 * instead of an immediate change. Any other podcast is toggled at once through the activity.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import msa.apps.podcastplayer.model.SubscriptionManager;

class SubscriptionToggleListener implements android.view.View.OnClickListener {
    final PodcastInfoActivity activity;

    SubscriptionToggleListener(final PodcastInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (SubscriptionManager.Instance.isCached(activity.podcast.getFeedUrl())) {
            activity.showRemoveSubscriptionDialog();
        }
        else {
            activity.toggleSubscription();
        }
    }
}
