/*
 * Reads a serialized podcast export from a file stream, stores it in the database, then reports
 * the outcome on the activity. The stream holds an int version and a podcast list, plus a category
 * array from version 2 on. Class resolution goes through isAllowedClass, so only names under
 * java.lang, java.util and the app's own package can be read. The Boolean from importFromStream
 * reaches showImportResult through doInBackground and onPostExecute.
 */
package msa.apps.podcastplayer.app;

import com.sydevex.app.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.settings.ThreadPoolTask;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.util.DebugLog;

class OpmlImportTask extends ThreadPoolTask {

    final OPMLImportExportActivity activity;
    final FileInputStream stream;

    OpmlImportTask(OPMLImportExportActivity activity, FileInputStream stream) {
        this.activity = activity;
        this.stream = stream;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return importFromStream();
    }

    @Override
    protected void onPostExecute(Object result) {
        showImportResult((Boolean) result);
    }

    protected Boolean importFromStream(Void... arg0) {
        try {
            try {

                    // Overrides both resolution hooks so every class or proxy interface named in
                    // the stream is checked before it is loaded. A disallowed name aborts the read
                    // with InvalidClassException, which the IOException handler turns into false.
                    ObjectInputStream ois = new ObjectInputStream(stream) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            if (!isAllowedClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(),
                                        "Unexpected class in import file");
                            }
                            return super.resolveClass(desc);
                        }

                        @Override
                        protected Class<?> resolveProxyClass(String[] interfaces)
                                throws IOException, ClassNotFoundException {
                            for (String name : interfaces) {
                                if (!isAllowedClass(name)) {
                                    throw new InvalidClassException(name,
                                            "Unexpected class in import file");
                                }
                            }
                            return super.resolveProxyClass(interfaces);
                        }
                    };
                    // The version must be read first because it decides whether a category array
                    // follows the podcast list.
                    int version = ois.readInt();
                    ArrayList podSources = (ArrayList) ois
                            .readObject();
                    if (podSources != null) {
                        // Podcasts are saved before the categories are read, so a failure while
                        // reading the categories still leaves the podcasts stored.
                        DbManager.INSTANCE.podTable.savePodcasts(podSources);
                    }

                    if (version >= 2) {
                        Podcast[] categories = (Podcast[]) ois
                                .readObject();
                        if (categories != null) {
                            try {
                                // An empty array is skipped, keeping the existing categories; a
                                // failure while replacing them is only logged and the import still
                                // returns true.
                                if (categories.length > 0) {
                                    DbManager.INSTANCE.categoryTable.replaceCategories(categories);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                DebugLog
                                        .debug("mergeCategoryTable addPodsourceItem failed");
                            }
                        }
                    }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Strips leading [ marks and checks what remains. "[I" leaves "I", a one-letter primitive
     * code, and passes. "[[Ljava.lang.String;" unwraps to java.lang.String and passes.
     * "msa.apps.podcastplayer.model.Podcast" passes by prefix, while "com.other.Type" fails.
     */
    private static boolean isAllowedClass(String name) {
        String className = name;
        boolean isArray = false;
        while (className.startsWith("[")) {
            className = className.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (className.startsWith("L") && className.endsWith(";")) {
                className = className.substring(1, className.length() - 1);
            } else {
                return className.length() == 1;
            }
        }
        return className.startsWith("java.lang.")
                || className.startsWith("java.util.")
                || className.startsWith("msa.apps.podcastplayer.");
    }

    protected void showImportResult(Boolean result) {
        activity.showProgress(false);
        // A false or null result only hides the progress; the completion message is shown on
        // success alone.
        if (result == null || !result) {
            return;
        }
        try {
            SnackbarHelper.show(activity.findViewById(android.R.id.content),
                    activity.getString(R.string.import_completed), -1, MessageType.Confirm);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
