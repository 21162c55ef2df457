/*
 * Draws each FileSelectionDialog row with its name and a left icon read from the dialog's entries
 * at the same position. The row matching selectedPosition gets a highlight.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.List;

class FileSelectionListAdapter extends ArrayAdapter {

    final FileSelectionDialog dialog;

    FileSelectionListAdapter(FileSelectionDialog dialog, Context context, int layoutId,
                             int textViewResourceId, List items) {
        super(context, layoutId, textViewResourceId, items);
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view
                .findViewById(R.id.file_browser_item_textview);
        // -1 becomes 0, which sets no drawable.
        tv.setCompoundDrawablesWithIntrinsicBounds(
                ((FileSelectionItem) dialog.entries.get(position)).iconResId != -1 ? ((FileSelectionItem) dialog.entries
                        .get(position)).iconResId : 0, 0, 0, 0);
        // Icon-to-text gap in pixels.
        tv.setCompoundDrawablePadding(8);

        // The background is reset on every other row because ArrayAdapter reuses convertView,
        // which may still carry the highlight.
        if (position == dialog.selectedPosition) {
            view.setBackgroundResource(R.drawable.list_pressed_holo_dark);
        } else
            view.setBackgroundResource(0);

        return view;
    }

}
