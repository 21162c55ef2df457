/*
 * Row adapter for ImageSelectionDialog. Image files get a picture of size 48 loaded by
 * ImageUtils.display from their full path, other entries show their icon resource, and the
 * selected row is highlighted.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydevex.app.R;

import java.io.File;
import java.util.List;

import msa.apps.podcastplayer.image.ImageUtils;

class ImageFileListAdapter extends ArrayAdapter {

    final ImageSelectionDialog owner;

    ImageFileListAdapter(ImageSelectionDialog owner, Context context, int layoutId,
                         int textViewResourceId, List items) {
        super(context, layoutId, textViewResourceId, items);
        this.owner = owner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView tv = (ImageView) view
                .findViewById(R.id.file_browser_item_textview_imageView);
        String fileName = ((FileSelectionItem) owner.entries.get(position)).name;
        int iconResId = 0;
        // A value of -1 stays 0, the no-icon value; otherwise the item's own icon is used, and it
        // is also passed to display.
        if (((FileSelectionItem) owner.entries.get(position)).iconResId != -1) {
            iconResId = ((FileSelectionItem) owner
                    .entries.get(position)).iconResId;
        }

        // The path joins currentDir and the name with File.separator, e.g. /sdcard/Pictures + / +
        // cover.png.
        if (owner.isImageFile(fileName)) {
            ImageUtils.display(getContext(), tv, 48, null, iconResId,
                    owner.currentDir + File.separator + fileName);
        } else {
            tv.setImageResource(iconResId);
        }

        // Reset the background on other rows since recycled views may keep the highlight.
        if (position == owner.selectedPosition) {
            view.setBackgroundResource(R.drawable.list_pressed_holo_dark);
        } else
            view.setBackgroundResource(0);

        return view;
    }
}
