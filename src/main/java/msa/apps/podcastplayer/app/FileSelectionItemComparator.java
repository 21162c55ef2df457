/*
 * Sorts FileSelectionItem rows by name with case-sensitive String.compareTo, so "B.txt" comes
 * before "a.txt" and folders mix with files.
 */
package msa.apps.podcastplayer.app;

import java.util.Comparator;

class FileSelectionItemComparator implements Comparator {

    final FileSelectionDialog dialog;

    FileSelectionItemComparator(FileSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((FileSelectionItem) object1, (FileSelectionItem) object2);
    }

    public int compareByName(FileSelectionItem element1, FileSelectionItem element2) {
        return element1.name.compareTo(element2.name);
    }
}
