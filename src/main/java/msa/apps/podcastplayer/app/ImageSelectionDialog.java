/*
 * File-selection dialog whose rows are drawn by ImageFileListAdapter with its own row layout, and
 * which decides by extension which entries are pictures.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;

import com.sydevex.app.R;

public class ImageSelectionDialog extends FileSelectionDialog {

    private final String[] imageExtensions = {"jpg", "png", "gif", "jpeg"};

    public ImageSelectionDialog(Context context, FileSelectionListener listener) {
        super(context, listener);
    }

    /**
     * Create the array adapter used to display all the files/folders
     */
    @Override
    protected void createAdapter() {
        adapter = new ImageFileListAdapter(this, getContext(),
                R.layout.image_file_browser_list_item, R.id.file_browser_item_textview,
                entries);
    }

    /**
     * Case-insensitive check of the text after the last dot. "Cover.JPG" gives jpg and passes,
     * "notes.tar.gz" gives gz and fails, and ".png" fails because a dot at index 0 is rejected.
     */
    final boolean isImageFile(String fileName) {
        if (fileName != null) {
            int seperatorIndex = fileName.lastIndexOf(".");
            if (seperatorIndex > 0) {
                String ext = fileName.substring(seperatorIndex + 1).toLowerCase();
                for (String extension : imageExtensions) {
                    if (extension.equals(ext)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
