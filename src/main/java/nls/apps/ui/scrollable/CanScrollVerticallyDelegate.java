package nls.apps.ui.scrollable;

/**
 * Tells ScrollableLayout whether its scrolling content (a list) can itself scroll in a direction.
 */
public interface CanScrollVerticallyDelegate {
	boolean canScrollVertically(int direction);
}
