/*
 * One row of the import/export file list, holding the name, shown via toString, and the icon
 * resource id, which the adapter treats as no icon when it is -1.
 */
package msa.apps.podcastplayer.app;

class OpmlFileItem {

    final OPMLImportExportActivity activity;

    /**
     * The name.
     */
    public String name;

    /**
     * The icon res id.
     */
    public int iconResId;

    public OpmlFileItem(OPMLImportExportActivity activity, String name, Integer iconResId,
                        boolean readable) {
        this.activity = activity;
        this.name = name;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return name;
    }
}
