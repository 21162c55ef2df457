package nls.apps.ui.swipe;

/**
 * An action button of a swiped row was tapped.
 */
public interface ItemActionListener {
	void onItemAction(int position, ItemViewInfo itemViewInfo, int actionId);
}
