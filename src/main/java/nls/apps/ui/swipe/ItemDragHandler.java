package nls.apps.ui.swipe;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of action buttons that a swipe uncovers, one button per SwipeActionItem of the
 * ItemViewInfo. A tap on a button reaches the OnItemDragListener with the button's action id.
 */
public class ItemDragHandler extends LinearLayout implements View.OnClickListener {
	private final ItemViewInfo itemViewInfo;
	private OnItemDragListener onItemDragListener;
	private int position;

	public ItemDragHandler(ItemViewInfo itemViewInfo) {
		super(itemViewInfo.context);
		this.itemViewInfo = itemViewInfo;
		setOrientation(HORIZONTAL);
		for (SwipeActionItem item : itemViewInfo.items) {
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			if (item.backgroundRes != 0)
				button.setBackground(ContextCompat.getDrawable(getContext(), item.backgroundRes));
			if (item.iconRes != 0)
				button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
			button.setText(item.title);
			if (item.titleSize > 0)
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			button.setTextColor(item.titleColor);
			button.setTag(item);
			button.setOnClickListener(this);
			addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
		this.onItemDragListener = onItemDragListener;
	}

	/** The list position of the row this menu belongs to. */
	public int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The row closes once one of its actions is chosen.
		if (getParent() instanceof DragSortItemView)
			((DragSortItemView) getParent()).close();
		if (onItemDragListener != null)
			onItemDragListener.onItemAction(this, itemViewInfo, ((SwipeActionItem) v.getTag()).actionId);
	}
}
