package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.settings.ThreadPoolTask;

class RefreshTask extends ThreadPoolTask {
    final EpisodeListFragment owner;

    RefreshTask(EpisodeListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runRefresh();
    }

    @Override
    protected void onPostExecute(Object result) {
        showRefreshResult((Boolean) result);
    }

    /**
     * Toggles editMode. Leaving edit mode selects every queried episode, and entering it clears
     * the selection. Always reports true.
     */
    protected Boolean runRefresh(Void... voids) {
        try {
            if (this.owner.editMode) {
                this.owner.editMode = false;
                this.owner.setSelectedEpisodes(this.owner.queryEpisodes());
            } else {
                this.owner.editMode = true;
                this.owner.clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs after the toggle, so the adapter and the count reflect the new selection.
     */
    protected void showRefreshResult(Boolean bool) {
        this.owner.refreshAdapter();
        this.owner.updateSelectionCount();
    }
}
