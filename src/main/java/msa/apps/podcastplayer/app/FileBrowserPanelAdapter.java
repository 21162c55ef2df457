/*
 * Renders each file-browser row with the text from the item's toString plus a left-hand icon. The
 * icon is looked up in the owning FileBrowserDialog's entries list at the same position, not in
 * the adapter's own item list, so the two must line up.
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
 * Array adapter for the items of the file browser list.
 */
class FileBrowserPanelAdapter extends ArrayAdapter {
    final FileBrowserDialog panel;

    FileBrowserPanelAdapter(FileBrowserDialog panel, Context context, int layoutId,
                            int textViewResourceId, List items) {
        super(context, layoutId, textViewResourceId, items);
        this.panel = panel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        final TextView tv = (TextView) view
                .findViewById(R.id.file_browser_item_textview);
        // An iconResId of -1 is turned into 0, which Android treats as no drawable; the icon goes
        // only in the left slot.
        tv.setCompoundDrawablesWithIntrinsicBounds(
                ((FileBrowserPanelItem) panel.entries.get(position)).iconResId != -1 ? ((FileBrowserPanelItem) panel.entries
                        .get(position)).iconResId : 0, 0, 0, 0);
        // Gap between icon and text, in pixels.
        tv.setCompoundDrawablePadding(8);
        return view;
    }

}
