/*
 * Writes the favorite podcasts and user-defined categories to a given file stream with Java
 * serialization, then reports completion on the activity. doInBackground returns the Boolean from
 * exportToStream, and onPostExecute casts its argument back to Boolean for showExportResult.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.settings.ThreadPoolTask;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;

class OpmlExportTask extends ThreadPoolTask {

    final OPMLImportExportActivity activity;

    final FileOutputStream stream;

    OpmlExportTask(OPMLImportExportActivity activity, FileOutputStream stream) {
        this.activity = activity;
        this.stream = stream;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return exportToStream();
    }

    @Override
    protected void onPostExecute(Object result) {
        showExportResult((Boolean) result);
    }

    protected Boolean exportToStream(Void... arg0) {
        try {

            List podSources = DbManager.INSTANCE.podTable.getFavoritePodcasts();
            Podcast[] categories = DbManager.INSTANCE.categoryTable.getUserDefined();
            // When the favorites list is null nothing is written and the stream is left open.
            if (podSources != null) {
                try {

                        ObjectOutputStream oos = new ObjectOutputStream(
                                stream);
                        // The layout is an int 2 followed by the podcast list and the category
                        // array; OpmlImportTask reads the categories only when this int is at
                        // least 2.
                        oos.writeInt(2); // format version

                        oos.writeObject(podSources);
                        oos.writeObject(categories);

                        // Closing the ObjectOutputStream also closes the wrapped FileOutputStream.
                        oos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are printed and the result is true on every path.
        return true;
    }

    protected void showExportResult(Boolean result) {
        activity.showProgress(false);
        try {
            SnackbarHelper.show(activity.findViewById(android.R.id.content),
                    activity.getString(R.string.export_completed), -1, MessageType.Confirm);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
