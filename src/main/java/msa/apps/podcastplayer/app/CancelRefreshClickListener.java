/*
 * A click handler on the refresh progress view that stops a running subscription refresh.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

import msa.apps.podcastplayer.model.SubscriptionManager;

class CancelRefreshClickListener implements View.OnClickListener {
   final RefreshingProgressFragment fragment;

   CancelRefreshClickListener(RefreshingProgressFragment progressFragment) {
      this.fragment = progressFragment;
   }

   /**
    * Flags the running subscription refresh as cancelled, hides the progress view, and passes true
    * to notifyCallbacks.
    */
   public void onClick(View view) {
      // The flag on the shared SubscriptionManager is set before the view is hidden and the
      // callbacks run, so it is already set when they run.
      SubscriptionManager.Instance.setCancelled(true);
      this.fragment.setProgressVisible(false);
      this.fragment.notifyCallbacks(true);
   }
}
