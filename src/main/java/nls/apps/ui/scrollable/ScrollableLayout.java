package nls.apps.ui.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout whose first child is a header that scrolls away before its content does: the
 * last child (the list) is as tall as the layout minus the children between header and list, so
 * once the header is scrolled off, the list fills the rest. A vertical drag scrolls the layout
 * while the header is (partly) shown; dragging down brings the header back only when the list,
 * asked through the CanScrollVerticallyDelegate, cannot scroll up any further.
 */
public class ScrollableLayout extends LinearLayout {
	private final List<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();
	private final int touchSlop;
	private CanScrollVerticallyDelegate scrollChecker;
	private int maxY;
	private float downY, lastY;
	private boolean dragging;

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollChecker(CanScrollVerticallyDelegate scrollChecker) {
		this.scrollChecker = scrollChecker;
	}

	public void addScrollListener(OnScrollChangedListener listener) {
		scrollListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		if (count < 2)
			return;
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 1; i < count - 1; i++)
			height -= getChildAt(i).getMeasuredHeight();
		View content = getChildAt(count - 1);
		content.measure(getChildMeasureSpec(widthMeasureSpec,
				getPaddingLeft() + getPaddingRight(), content.getLayoutParams().width),
				MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
		maxY = getChildAt(0).getMeasuredHeight();
		if (getScrollY() > maxY)
			scrollTo(0, maxY);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(maxY, y)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : scrollListeners)
			listener.onScrollChanged(t, oldt, maxY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop && wantsScroll(dy)) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy(0, (int) (lastY - ev.getY()));
			lastY = ev.getY();
			return true;
		default:
			dragging = false;
			return true;
		}
	}

	/** Dragging up (dy < 0) scrolls the header away; down brings it back once the list is at its top. */
	private boolean wantsScroll(float dy) {
		if (dy < 0)
			return getScrollY() < maxY;
		return getScrollY() > 0 && (scrollChecker == null || !scrollChecker.canScrollVertically(-1));
	}
}
