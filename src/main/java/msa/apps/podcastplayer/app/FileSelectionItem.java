/*
 * One row of FileSelectionDialog: the entry name, shown through toString, and its icon resource,
 * where the adapters treat -1 as no icon.
 */
package msa.apps.podcastplayer.app;

class FileSelectionItem {

    final FileSelectionDialog dialog;
    public String name;

    public int iconResId;

    public FileSelectionItem(FileSelectionDialog dialog, String name, Integer iconResId, boolean readable) {
        this.dialog = dialog;
        this.name = name;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return name;
    }
}
