package nls.apps.ui.swipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Touch listener of a list whose rows are DragSortItemViews: a horizontal drag on a row slides it
 * open to show its action buttons. Any touch while a row is open closes that row.
 */
public class SelectionController implements View.OnTouchListener {
	private final ListView listView;
	private final SwipeListener swipeListener;
	private final int touchSlop;
	private boolean swipeDisabled;
	private DragSortItemView row;
	private DragSortItemView openRow;
	private int position;
	private float downX, downY, lastX;
	private boolean swiping, consumed;

	public SelectionController(ListView listView, SwipeListener swipeListener) {
		this.listView = listView;
		this.swipeListener = swipeListener;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public void setSwipeDisabled(boolean swipeDisabled) {
		this.swipeDisabled = swipeDisabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			consumed = false;
			downX = lastX = ev.getX();
			downY = ev.getY();
			if (openRow != null && openRow.isOpen()) {
				openRow.close();
				openRow = null;
				consumed = true;
				return true;
			}
			position = listView.pointToPosition((int) downX, (int) downY);
			row = rowAt(position);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (consumed)
				return true;
			if (!swiping) {
				if (swipeDisabled || row == null || !row.isDragEnabled())
					return false;
				float dx = ev.getX() - downX, dy = ev.getY() - downY;
				if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
					row = null; // a vertical scroll, not a swipe
					return false;
				}
				if (Math.abs(dx) < touchSlop)
					return false;
				swiping = true;
				lastX = ev.getX();
				if (listView.getParent() != null)
					listView.getParent().requestDisallowInterceptTouchEvent(true);
				// The list stops tracking the gesture as a tap or a long press.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
				if (swipeListener != null)
					swipeListener.onSwipeStart(position);
			}
			row.swipeBy((int) (lastX - ev.getX()));
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (consumed)
				return true;
			if (!swiping)
				return false;
			swiping = false;
			openRow = row.settle() ? row : null;
			if (swipeListener != null)
				swipeListener.onSwipeEnd(position);
			return true;
		default:
			return consumed || swiping;
		}
	}

	/** The row at a list position; a row wrapped by the drag-sort list is unwrapped. */
	private DragSortItemView rowAt(int position) {
		if (position == ListView.INVALID_POSITION)
			return null;
		View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (!(child instanceof DragSortItemView) && child instanceof ViewGroup
				&& ((ViewGroup) child).getChildCount() > 0)
			child = ((ViewGroup) child).getChildAt(0);
		return child instanceof DragSortItemView ? (DragSortItemView) child : null;
	}
}
