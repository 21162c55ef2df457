/*
 * Lists only readable regular files and directories for the import screen; hidden entries pass
 * only while activity.busy is true.
 */
package msa.apps.podcastplayer.app;

import java.io.File;
import java.io.FilenameFilter;

class OpmlFileFilter implements FilenameFilter {

    final OPMLImportExportActivity activity;
    OpmlFileFilter(OPMLImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String name) {
        File sel = new File(dir, name);
        return (activity.busy || !sel.isHidden())
                && (sel.isDirectory() || sel.isFile())
                && sel.canRead();
    }

}
