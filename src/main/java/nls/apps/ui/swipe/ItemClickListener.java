package nls.apps.ui.swipe;

/**
 * Called when a list row is created, to add the row's action buttons to its ItemViewInfo.
 */
public interface ItemClickListener {
	void onItemClick(ItemViewInfo itemViewInfo);
}
