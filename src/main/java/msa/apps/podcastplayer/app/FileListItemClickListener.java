/*
 * Handles a row tap in FileSelectionDialog. A readable directory becomes the new current folder
 * and is reloaded, and a plain file becomes the selected row. The select button is enabled only
 * while a file is selected.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.sydevex.app.R;

import java.io.File;

class FileListItemClickListener implements AdapterView.OnItemClickListener {

    final FileSelectionDialog dialog;

    FileListItemClickListener(FileSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // Cleared first so that entering a directory, tapping an unreadable one or tapping
        // anything else leaves no selection.
        dialog.selectedPosition = -1;

        String selectedElement = ((FileSelectionItem) dialog.entries.get(position)).name;
        File sel = new File(dialog.currentDir + "/" + selectedElement);
        if (sel.isDirectory()) {
            if (sel.canRead()) {
                dialog.currentDir = new File(sel + "");
                // Reload the entries, then notify the adapter, then relabel, so the list and label
                // both show the new folder.
                dialog.loadFiles();
                dialog.adapter.notifyDataSetChanged();
                dialog.updateDirectoryLabel();
            }
        } else if (sel.isFile()) {
            dialog.selectedPosition = position;
            dialog.adapter.notifyDataSetChanged();
        }

        final Button addButton2 = (Button) dialog.findViewById(R.id.button_select_file);
        addButton2.setEnabled(dialog.selectedPosition != -1);

    }

}
