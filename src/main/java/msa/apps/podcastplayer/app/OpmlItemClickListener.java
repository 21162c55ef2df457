/*
 * Handles a row tap on the import/export list. A readable directory becomes the current directory
 * and is reloaded, and a file becomes the selected row. The import button is enabled only while a
 * file is selected.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.sydevex.app.R;

import java.io.File;

class OpmlItemClickListener implements AdapterView.OnItemClickListener {
    final OPMLImportExportActivity activity;

    OpmlItemClickListener(OPMLImportExportActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // Reset first so that opening a folder or tapping an unreadable one leaves nothing
        // selected.
        activity.selectedIndex = -1;


        String selectedElement = ((OpmlFileItem) activity.entries
                .get(position)).name;
        File sel = new File(activity.currentDirectory + "/" + selectedElement);
        if (sel.isDirectory()) {
            if (sel.canRead()) {
                // The folder's path, rebuilt through string concatenation, becomes the new current
                // directory before the list is rebuilt.
                activity.currentDirectory = new File(sel + "");
                activity.loadFileList();
                activity.fileAdapter.notifyDataSetChanged();
                activity.updateDirectoryLabel();
            }
        } else if (sel.isFile()) {
            activity.selectedIndex = position;
            activity.fileAdapter.notifyDataSetChanged();
        }

        final Button addButton2 = (Button) activity.findViewById(R.id.button_import);
        addButton2.setEnabled(activity.selectedIndex != -1);

    }

}
