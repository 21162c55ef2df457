package nls.apps.ui.swipe;

/**
 * An action button of an {@link ItemDragHandler} was tapped.
 */
public interface OnItemDragListener {
	void onItemAction(ItemDragHandler handler, ItemViewInfo itemViewInfo, int actionId);
}
