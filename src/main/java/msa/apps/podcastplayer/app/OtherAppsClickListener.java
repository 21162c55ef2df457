/*
 * Background task that resets the podcast show order when the table needs it and then restarts the
 * fragment's loader. doInBackground runs executeTask, whose Boolean result onPostExecute passes to
 * onTaskFinished. That result is always true, and the restart does not depend on it.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class OtherAppsClickListener extends ThreadPoolTask {

  final DiscoverFragment fragment;

  OtherAppsClickListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return executeTask();
  }

  @Override
  protected void onPostExecute(Object result) {
    // The cast matches executeTask, which always returns a Boolean.
    onTaskFinished((Boolean) result);
  }

  protected Boolean executeTask(Void... voids) {
    try {
      DbManager.INSTANCE.podTable.resetShowOrderIfNeeded();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  protected void onTaskFinished(Boolean done) {
    try {
      fragment.restartLoader();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
