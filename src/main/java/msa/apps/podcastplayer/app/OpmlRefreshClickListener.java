/*
 * Click handler that asks the import/export activity to move to the parent of its current
 * directory.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class OpmlRefreshClickListener implements android.view.View.OnClickListener {
    final OPMLImportExportActivity activity;

    OpmlRefreshClickListener(OPMLImportExportActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goToParentDirectory();
    }

}
