/*
 * Holds the name and icon resource for one file-browser row; toString returns the name so
 * ArrayAdapter shows it as the row text.
 */
package msa.apps.podcastplayer.app;

/**
 * List item that is displayed in the file browser.
 */
class FileBrowserPanelItem {
    final FileBrowserDialog panel;

    /**
     * The name.
     */
    public String name;

    /**
     * The icon res id.
     */
    public int iconResId;

    public FileBrowserPanelItem(FileBrowserDialog panel, String name, Integer iconResId,
                                boolean readable) {
        this.panel = panel;
        this.name = name;
        // Unboxes the Integer, so a null icon id throws NullPointerException here.
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return name;
    }
}
