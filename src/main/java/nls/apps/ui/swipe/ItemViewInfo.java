package nls.apps.ui.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The action buttons of one list row, filled by an {@link ItemClickListener} when the row is
 * created and shown by {@link ItemDragHandler} when the row is swiped open.
 */
public class ItemViewInfo {
	final Context context;
	final List<SwipeActionItem> items = new ArrayList<SwipeActionItem>();
	private int viewType;

	public ItemViewInfo(Context context) {
		this.context = context;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void addItem(SwipeActionItem item) {
		items.add(item);
	}
}
