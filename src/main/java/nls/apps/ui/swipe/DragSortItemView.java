package nls.apps.ui.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A list row that can slide left to uncover its action buttons (the ItemDragHandler laid out to
 * the right of the content). The swipe itself is driven by SelectionController.
 */
public class DragSortItemView extends ViewGroup {
	private final View content;
	private final ItemDragHandler menu;
	private boolean dragEnabled = true;

	public DragSortItemView(View content, ItemDragHandler menu) {
		super(content.getContext());
		this.content = content;
		this.menu = menu;
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		if (content.getLayoutParams() == null)
			content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		addView(content);
		addView(menu);
	}

	public void setPosition(int position) {
		menu.setPosition(position);
	}

	public boolean isOpen() {
		return getScrollX() != 0;
	}

	public void close() {
		scrollTo(0, 0);
	}

	/** Whether the row may be swiped open; a disabled row is closed. */
	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
		if (!dragEnabled)
			close();
	}

	boolean isDragEnabled() {
		return dragEnabled && menu.getChildCount() > 0;
	}

	/** Slides the row by dx pixels, between closed and fully open. */
	void swipeBy(int dx) {
		scrollTo(Math.max(0, Math.min(menu.getWidth(), getScrollX() + dx)), 0);
	}

	/** Ends a swipe: opens the row if it was slid past half its menu, else closes it. */
	boolean settle() {
		boolean open = getScrollX() > menu.getWidth() / 2;
		scrollTo(open ? menu.getWidth() : 0, 0);
		return open;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		content.measure(widthMeasureSpec,
				getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
		int height = content.getMeasuredHeight();
		menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(content.getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		content.layout(0, 0, width, content.getMeasuredHeight());
		menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
	}
}
