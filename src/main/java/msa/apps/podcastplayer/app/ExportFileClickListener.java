/*
 * Click handler that exports to a fixed file name inside the activity's current directory.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class ExportFileClickListener implements android.view.View.OnClickListener {

    final OPMLImportExportActivity activity;

    ExportFileClickListener(OPMLImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any exception from exportFile is printed and swallowed here rather than passed on.
        try {
            activity.exportFile(activity.currentDirectory
                    + "/public_radio_podcast_exports.prp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
