/*
 * Background task that switches EpisodeListFragment between selecting all queried episodes and
 * clearing the selection, keyed on the fragment's editMode. It then refreshes the adapter and the
 * count. The fragment's fields are written in the background step and read afterwards in the
 * completion step.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.settings.ThreadPoolTask;

class ToggleSelectAllTask extends ThreadPoolTask {
    final EpisodeListFragment owner;

    ToggleSelectAllTask(EpisodeListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runToggleSelectAll();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because runToggleSelectAll only ever returns true.
        showToggleSelectAllResult((Boolean) result);
    }

    /**
     * Toggles editMode. Leaving edit mode selects every queried episode, and entering it clears
     * the selection. Always reports true.
     */
    protected Boolean runToggleSelectAll(Void... voids) {
        try {
            if (this.owner.editMode) {
                // editMode is cleared before queryEpisodes runs, so a failing query still leaves
                // it false with the selection unchanged.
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
    protected void showToggleSelectAllResult(Boolean bool) {
        this.owner.refreshAdapter();
        this.owner.updateSelectionCount();
    }
}
