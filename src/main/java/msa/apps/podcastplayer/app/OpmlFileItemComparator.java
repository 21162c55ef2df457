/*
 * Sorts OpmlFileItem rows by name with case-sensitive String.compareTo, so uppercase names such as
 * "Z.opml" come before "a.opml".
 */
package msa.apps.podcastplayer.app;

import java.util.Comparator;

class OpmlFileItemComparator implements Comparator {

    final OPMLImportExportActivity activity;

    OpmlFileItemComparator(OPMLImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((OpmlFileItem) object1, (OpmlFileItem) object2);
    }

    public int compareByName(OpmlFileItem element1, OpmlFileItem element2) {
        return element1.name.compareTo(element2.name);
    }
}
