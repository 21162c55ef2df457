/*
 * Adds a dragging flag to the drag-sort controller: set when the base startDrag accepts a drag,
 * cleared on the first up or cancel event after it, each change reported to an optional listener.
 */
package msa.apps.ui.drogsortlistview;

import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * The drag-sort list's controller that also tells whether a drag is running and reports its
 * start and stop to a DragStateListener.
 */
public class DragSortTouchHandler extends DragSortController {
	private DragStateListener dragStateListener;
	private boolean dragging;

	public DragSortTouchHandler(DragSortListView listView, int dragHandleId, int dragInitMode,
			int removeMode) {
		super(listView, dragHandleId, dragInitMode, removeMode);
	}

	public void setDragStateListener(DragStateListener dragStateListener) {
		this.dragStateListener = dragStateListener;
	}

	public boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean startDrag(int position, int deltaX, int deltaY) {
		// The listener hears of a drag only when the base class actually starts it.
		boolean started = super.startDrag(position, deltaX, deltaY);
		if (started) {
			dragging = true;
			if (dragStateListener != null)
				dragStateListener.onDragStarted(position);
		}
		return started;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// The base handles the event first, so the drop is complete before the stop is reported.
		boolean handled = super.onTouch(v, ev);
		int action = ev.getActionMasked();
		// Testing dragging first reports each drag's stop once, and nothing for ordinary taps.
		if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			dragging = false;
			if (dragStateListener != null)
				dragStateListener.onDragStopped();
		}
		return handled;
	}
}
