/*
 * Writes an OPML file of the user's non-radio podcasts to external storage on a background thread,
 * then reports back on the UI thread. doInBackground stores the target path in the static
 * MigrateActivity.exportPath. It gathers feed items from favorite subscriptions first, then from
 * user-defined category podcasts that are not favorites, and passes them to OpmlExporter.
 * onPostExecute reaches the activity through the click listener to show a confirmation snackbar
 * and the file location.
 */
package com.sydevex.app;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.Subscription;
import msa.apps.podcastplayer.opml.OpmlExporter;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class ExportTask extends ThreadPoolTask<Void, Void, Boolean> {
    final ExportClickListener clickListener;

    ExportTask(ExportClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        try {
            // Falls back to the root directory when external storage is not a readable directory.
            // The path is set before writing and reset to null in the outer catch if anything
            // later throws.
            MigrateActivity.exportPath = (Environment.getExternalStorageDirectory()
                    .isDirectory() && Environment.getExternalStorageDirectory().canRead() ?
                    Environment.getExternalStorageDirectory() : new File("/"))
                    + "/public_radio_podcast_to_podcast_republic.opml";
            FileOutputStream fos = new FileOutputStream(MigrateActivity.exportPath);
            final OutputStreamWriter writer = new OutputStreamWriter(fos,
                    Charset.forName("utf-8"));
            // Both passes below fill this list. Favorites go in first, so the second pass leaves
            // them out to avoid duplicate entries.
            ArrayList feeds = new ArrayList<>();

            try {
                Collection<Subscription> subscriptions = DbManager.INSTANCE.podTable.getFavoritePodcasts();
                if (subscriptions != null) {
                    if (!subscriptions.isEmpty()) {
                        for (Subscription subscription : subscriptions) {
                            try {
                                // Looks up the category podcast by the subscription's URL, then
                                // overwrites its image and thumbnail URLs with the subscription's
                                // description and image path.
                                Podcast pd = DbManager.INSTANCE.categoryTable.findByPoduuid(subscription.getUrl());
                                if (pd != null && !pd.isRadio()) {
                                    pd.setImageUrl(subscription.getDescription());
                                    pd.setThumbnailUrl(subscription.getImagePath());
                                    feeds.add(pd.toFeedItem());
                                }
                            } catch (Exception e) {
                                // A failure on one subscription is logged and skipped, so the
                                // remaining subscriptions still export.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure here leaves whatever was gathered so far and still runs the second
                // pass.
                e.printStackTrace();
            }
            try {
                Podcast[] podcastsInCategory = DbManager.INSTANCE.categoryTable.getUserDefined();
                if (podcastsInCategory != null) {
                    if (podcastsInCategory.length > 0) {
                        for (Podcast pd : podcastsInCategory) {
                            if (pd != null) {
                                try {
                                    // Favorites were added in the first pass, so they are filtered
                                    // out here by feed URL.
                                    if (!pd.isRadio() && !DbManager.INSTANCE.podTable.isFavorite(pd.getFeedUrl())) {
                                        feeds.add(pd.toFeedItem());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            OpmlExporter.export(feeds, writer);
            // Closing the writer flushes its buffered text. If the export or the close throws, the
            // outer catch clears exportPath and returns false.
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            MigrateActivity.exportPath = null;
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showExportResult(result);
    }

    protected void showExportResult(Boolean result) {
        // A failed export shows nothing, and exportPath is already null in that case.
        if (!result)
            return;
        try {
            SnackbarHelper.show(this.clickListener.activity.findViewById(android.R.id.content),
                    this.clickListener.activity.getString(R.string.export_completed),
                    0, MessageType.Confirm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MigrateActivity.exportPath != null) {
            ((TextView) this.clickListener.activity.findViewById(R.id.textView_import)).setText("Import OPML file in Podcast Republic app.\nOPML file is located: " + MigrateActivity.exportPath);
        }
    }
}
