/*
 * position is the row that was picked up; onDragStopped carries nothing.
 */
package msa.apps.ui.drogsortlistview;

/**
 * A row drag in the drag-sort list started or stopped.
 */
public interface DragStateListener {
	void onDragStarted(int position);

	void onDragStopped();
}
