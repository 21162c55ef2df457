package nls.apps.ui.scrollable;

/**
 * ScrollableLayout's scroll changed, from oldY to y, out of maxY.
 */
public interface OnScrollChangedListener {
	void onScrollChanged(int y, int oldY, int maxY);
}
