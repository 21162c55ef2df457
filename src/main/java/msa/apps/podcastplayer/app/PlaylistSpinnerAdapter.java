/*
 * Spinner adapter that lists playlist tags with their episode counts and adds one extra last row
 * for creating a tag. getCount reports one more than the tag list. Drop-down views mark that Add
 * row with a tag so it is never recycled, and both bind methods read counts from countMap.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import msa.apps.podcastplayer.playlist.PlaylistTag;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ThemedArrayAdapter;

class PlaylistSpinnerAdapter extends ThemedArrayAdapter
{
    final PlaylistFragment fragment;
    /**
     * Maps a tag id to its episode count. A tag with no entry shows 0.
     */
    final HashMap countMap;
    /**
     * Text shown on the drop-down's Add row.
     */
    final String addLabel;

    PlaylistSpinnerAdapter(PlaylistFragment fragment, Context context, int resource,
                           List objects, HashMap countMap, String addLabel) {
        super(context, resource, objects);
        this.fragment = fragment;
        this.countMap = countMap;
        this.addLabel = addLabel;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1; // Adds "Add" to the end
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View newView;
        // With three tags getCount is 4, so position 3 is the Add row.
        if (position == getCount() - 1) {
            // Create Add view
            newView = super.getDropDownView(position, null, parent);
            newView.setTag("Add");
            
            // Set click listener
            newView.setOnClickListener(new AddItemClickListener(this));
        } else {
            // A tagged view is the "Add" row and is not reused for a playlist
            if (convertView != null && convertView.getTag() != null) {
                newView = super.getDropDownView(position, null, parent);
            } else {
                newView = super.getDropDownView(position, convertView, parent);
            }
        }

        return newView;
    }

    @Override
    public void bindView(int position, View view, TextView textView) {
        // In the Light theme the text is set to opaque black, and other themes keep their default
        // color.
        Theme theme = AppPreferences.getUiTheme();
        if(theme == Theme.Light) {
            textView.setTextColor(0xff000000);
        } else if(theme == Theme.Dark) {
        }
        if (position == getCount() - 1) {
            // The trailing "Add" position shows the last playlist
            position--;
        }
        // With no tags getCount is 1. Add position 0 then becomes -1 and the text is left as it
        // was.
        if (position >= 0) {
            PlaylistTag tag = (PlaylistTag) getItem(position);
            int count = 0;
            if (countMap.get(tag.getId()) != null) {
                count = (Integer) countMap.get(tag.getId());
            }
            textView.setText(tag.getName() + " (" + count + ")");
        }
    }

    @Override
    public void bindDropDownView(int position, View view, TextView textView) {

        // The Add row has no item behind it, so getItem is never called for that position.
        if (position == getCount() - 1) {
            textView.setText(addLabel);
        } else {
            PlaylistTag tag = (PlaylistTag) getItem(position);
            int count = 0;
            if (countMap.get(tag.getId()) != null) {
                count = (Integer) countMap.get(tag.getId());
            }
            textView.setText(tag.getName() + " (" + count + ")");
        }
        Theme theme = AppPreferences.getUiTheme();
        if(theme == Theme.Light)
        {
            textView.setTextColor(0xff000000);
        }
        else if(theme == Theme.Dark)
        {
        }
    }
}
