/*
 * Draws import/export rows with the item name and a left icon taken from activity.entries at the
 * same position. The row whose index equals activity.selectedIndex gets the primary color behind
 * it.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.List;

/**
 * OPML Import/Export view adapter
 */
class OpmlFileListAdapter extends ArrayAdapter {

    final OPMLImportExportActivity activity;

    OpmlFileListAdapter(OPMLImportExportActivity activity, Context context, int layoutId,
                        int textViewResourceId, List items) {
        super(context, layoutId, textViewResourceId, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView tv = (TextView) view
                .findViewById(R.id.file_browser_item_textview);
        // -1 becomes 0, which sets no drawable; the 8 below is the pixel gap to the text.
        tv.setCompoundDrawablesWithIntrinsicBounds(
                ((OpmlFileItem) activity.entries.get(position)).iconResId != -1 ? ((OpmlFileItem) activity.entries
                        .get(position)).iconResId : 0, 0, 0, 0);
        tv.setCompoundDrawablePadding(8);

        // Other rows reset to no background because recycled views may still carry the color.
        if (position == activity.selectedIndex) {
            view.setBackgroundResource(R.color.color_primary);
        } else
            view.setBackgroundResource(0);
        return view;
    }


}
