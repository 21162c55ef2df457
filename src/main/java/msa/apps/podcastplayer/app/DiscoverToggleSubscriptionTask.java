/*
 * Builds on ThreadPoolTask: doInBackground returns the Boolean from executeTask, and onPostExecute
 * hands it to onTaskFinished. The fragment supplies the activity used for the toggle and the list
 * to refresh afterwards. DiscoverFragment.searchPending decides whether that refresh restarts the
 * loader or only notifies the adapter.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

/**
 * Toggles the subscription for podcastUrl off the UI thread, then refreshes the category list.
 */
class DiscoverToggleSubscriptionTask extends ThreadPoolTask {
  final String podcastUrl;

  final DiscoverFragment fragment;

  DiscoverToggleSubscriptionTask(final DiscoverFragment fragment, final String podcastUrl) {
    this.fragment = fragment;
    this.podcastUrl = podcastUrl;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return executeTask();
  }

  @Override
  protected void onPostExecute(Object result) {
    // The cast holds because executeTask returns a Boolean on both its success and failure paths.
    onTaskFinished((Boolean) result);
  }

  /**
   * Any exception is logged and reported as false; onTaskFinished refreshes the list whatever the
   * result.
   */
  protected Boolean executeTask(Void... contexts) {
    try {
      SubscriptionManager.Instance.toggleSubscription(fragment.getActivity(), podcastUrl);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  protected void onTaskFinished(Boolean done) {
    // While a search is pending, only the adapter is notified, so the search results stay on
    // screen.
    if (!DiscoverFragment.searchPending) {
      fragment.restartLoader();
    } else
      fragment.categoryAdapter.notifyDataSetChanged();
  }
}
