/*
 * Click handler that also sends the import/export activity to the parent of its current directory
 * through goToParentDirectory.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class OpmlReloadClickListener implements android.view.View.OnClickListener {

    final OPMLImportExportActivity activity;

    OpmlReloadClickListener(OPMLImportExportActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goToParentDirectory();
    }

}
