package nls.apps.ui.swipe;

/**
 * A row swipe started or ended.
 */
public interface SwipeListener {
	void onSwipeStart(int position);

	void onSwipeEnd(int position);
}
