/*
 * Runs a subscription refresh for the given trigger. It first points the shared
 * SubscriptionManager at the fragment's refreshListener so refresh progress reaches it; any
 * exception is printed and the run ends.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;

import msa.apps.podcastplayer.model.RefreshTrigger;
import msa.apps.podcastplayer.model.SubscriptionManager;

class PlaybackStartRunnable implements Runnable {
   final RefreshingProgressFragment fragment;
   final Context context;
   final RefreshTrigger episode;

   PlaybackStartRunnable(RefreshingProgressFragment progressFragment, Context appContext, RefreshTrigger trigger) {
      this.fragment = progressFragment;
      this.context = appContext;
      this.episode = trigger;
   }

   public void run() {
      try {
         SubscriptionManager.Instance.setListener(this.fragment.refreshListener);
         SubscriptionManager.Instance.refresh(this.context, this.episode);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
