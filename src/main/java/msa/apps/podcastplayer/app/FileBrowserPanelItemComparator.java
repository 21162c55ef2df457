/*
 * Orders FileBrowserPanelItem objects by name only, so folders and files are interleaved.
 */
package msa.apps.podcastplayer.app;

import java.util.Comparator;

/**
 * A comparator that sorts a list of file or directory items by name.
 */
class FileBrowserPanelItemComparator implements Comparator {
    final FileBrowserDialog panel;

    FileBrowserPanelItemComparator(FileBrowserDialog panel) {
        this.panel = panel;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((FileBrowserPanelItem) object1, (FileBrowserPanelItem) object2);
    }

    public int compareByName(FileBrowserPanelItem element1, FileBrowserPanelItem element2) {
        // String.compareTo is case-sensitive by character code, so "Zeta" (Z = 90) sorts before
        // "alpha" (a = 97).
        return element1.name.compareTo(element2.name);
    }
}
