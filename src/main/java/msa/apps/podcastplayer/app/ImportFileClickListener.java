/*
 * Imports the selected entry by joining the activity's current directory and its name with a
 * slash.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class ImportFileClickListener implements android.view.View.OnClickListener {

    final OPMLImportExportActivity activity;

    ImportFileClickListener(OPMLImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When selectedIndex is -1, get throws and the exception is only printed.
        try {
            String name = ((OpmlFileItem) activity.entries
                    .get(activity.selectedIndex)).name;
            activity.importFile(activity.currentDirectory + "/" + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
