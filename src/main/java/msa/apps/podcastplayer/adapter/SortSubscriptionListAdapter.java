/*
 * Shows subscription titles in a drag-sort list backed by a cursor. When an item is dropped in a
 * new place, the new order of every row is written back through the pod table.
 */
package msa.apps.podcastplayer.adapter;

import android.content.Context;
import android.database.Cursor;

import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.ArrayList;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.model.Subscription;

/**
 * Drag-sortable list of subscribed podcasts (pod rows). After a drop, every row's show order is set
 * to its new list position and stored, which is the order the manual sort option lists.
 */
public class SortSubscriptionListAdapter extends SimpleDragSortCursorAdapter {

	public SortSubscriptionListAdapter(Context context, Cursor cursor) {
		super(context, android.R.layout.simple_list_item_1, cursor,
				new String[] { "title" }, new int[] { android.R.id.text1 }, 0);
	}

	@Override
	public void drop(int from, int to) {
		// super.drop reorders the adapter's rows first, so getItem(i) below already returns them
		// in the new order.
		super.drop(from, to);
		// A drop in the same place changes nothing, so no write is made.
		if (from == to)
			return;
		ArrayList<Subscription> podcasts = new ArrayList<Subscription>(getCount());
		for (int i = 0; i < getCount(); i++) {
			Subscription podcast = DbManager.INSTANCE.podTable.cursorToPodcast((Cursor) getItem(i));
			// Positions start at 0. After the third row is dragged to the top it gets 0, and the
			// former first row gets 1.
			podcast.setLastPosition(i);
			podcasts.add(podcast);
		}
		DbManager.INSTANCE.podTable.updateShowOrders(podcasts);
	}
}
