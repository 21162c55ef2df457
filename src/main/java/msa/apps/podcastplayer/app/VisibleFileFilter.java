/*
 * Accepts only readable files and directories, hiding hidden entries unless the dialog's
 * showHidden flag is true; loadFiles uses it to build the list.
 */
package msa.apps.podcastplayer.app;

import java.io.File;
import java.io.FilenameFilter;

class VisibleFileFilter implements FilenameFilter {

    final FileSelectionDialog dialog;

    VisibleFileFilter(FileSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean accept(File dir, String name) {
        File sel = new File(dir, name);
        return (dialog.showHidden || !sel.isHidden())
                && (sel.isDirectory() || sel.isFile()) && sel.canRead();
    }

}
