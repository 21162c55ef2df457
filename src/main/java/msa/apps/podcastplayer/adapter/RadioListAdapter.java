/*
 * Binds each row of a category cursor into the category_child layout, reading it as a Podcast and
 * looking up its FeedDetails by feed URL. With details, the row shows capped unread and new-item
 * badges, a last-update line for non-radio feeds, and a bookmark icon reflecting auto-download;
 * without details the badges and line hide and the bookmark is grey. Each bookmark carries its
 * feed URL as tag and shares the one listener from setClickListener, so the listener can tell
 * feeds apart by the tag.
 */
package msa.apps.podcastplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.FeedDetails;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.image.ImageUtils;

public class RadioListAdapter extends SimpleCursorAdapter {

    private View.OnClickListener clickListener;

    private Context context;

    public RadioListAdapter(final Context context, Cursor data) {
        // The column-to-view mapping goes to the superclass, but bindView below sets every view
        // itself without calling super.
        super(context, R.layout.category_child, data,
                new String[] { "title" }, new int[] { R.id.radio_title });
        this.context = context;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.radio_title);
        TextView network = (TextView) view.findViewById(R.id.radio_network);

        TextView unread = (TextView) view.findViewById(R.id.text_unread_count);
        TextView new_added = (TextView) view.findViewById(R.id.text_new_added_count);
        ImageView logo = (ImageView) view.findViewById(R.id.imageView_pod_image);
        TextView last_update = (TextView) view.findViewById(R.id.textView_last_update);
        ImageView bookmark = (ImageView) view.findViewById(R.id.imageView_bookmark);

        // A null podcast leaves the row untouched, so a recycled view keeps the previous row's
        // content.
        Podcast podcast = DbManager.INSTANCE.categoryTable.readCategory(cursor);
        FeedDetails details = null;
        if (podcast != null) {
            title.setText(podcast.getTitle());
            network.setText(podcast.getSummary());

            details = SubscriptionManager.Instance.getFeedDetails(podcast.getFeedUrl());
            if (details != null) {

                // The details' filter text is stored as the podcast's image URL, which the radio
                // branch below reads as its icon.
                podcast.setImageUrl(details.getFilterText());
                int count = SubscriptionManager.Instance.getItemCount(podcast.getFeedUrl());
                // Badge rules: zero or less hides it, 1 to 100 shows the number padded with
                // spaces, above 100 shows "100+", e.g. 101 gives " 100+ ".
                if (count > 0) {
                    if (count <= 100) {
                        unread.setText(" " + count + " ");
                    }
                    else {
                        unread.setText(" 100+ ");
                    }
                    unread.setVisibility(View.VISIBLE);
                }
                else
                    unread.setVisibility(View.GONE);

                // The new-item count comes from getViewMode and is capped the same way as the
                // unread badge.
                int new_count = details.getViewMode();
                if (new_count > 0) {
                    if (new_count <= 100) {
                        new_added.setText(" " + new_count + " ");
                    }
                    else {
                        new_added.setText(" 100+ ");
                    }
                    new_added.setVisibility(View.VISIBLE);
                }
                else
                    new_added.setVisibility(View.GONE);

                if (details.isAutoDownload())
                    bookmark.setImageResource(R.drawable.bookmark_holo);
                else
                    bookmark.setImageResource(R.drawable.bookmark_gray);
            }
            else {
                unread.setVisibility(View.GONE);
                new_added.setVisibility(View.GONE);
                bookmark.setImageResource(R.drawable.bookmark_gray);
            }
            // Set on every bound row, since the view may be recycled from another feed.
            bookmark.setTag(podcast.getFeedUrl());
            bookmark.setOnClickListener(clickListener);

            try {
                // Radio feeds hide the last-update line and take their icon from the podcast;
                // other feeds show the created-date text and use the details' filter text as icon,
                // or null without details.
                if (podcast.getType() == FeedType.RADIO) {
                    last_update.setVisibility(View.GONE);
                    String iconUrl = podcast.getImageUrl();
                    ImageUtils.display(this.context, logo, 60, null, new String[] { iconUrl });
                }
                else {
                    if (details != null) {
                        last_update.setVisibility(View.VISIBLE);
                        last_update.setText("Last updated: " + details.getCreatedDateText());
                    }
                    else
                        last_update.setVisibility(View.GONE);

                    String iconUrl = (details != null) ? details.getFilterText() : null;

                    ImageUtils.display(this.context, logo, 60, null, new String[] { iconUrl });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
