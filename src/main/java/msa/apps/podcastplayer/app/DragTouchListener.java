/*
 * Routes row touches first to the drag handler and only then to the fragment's selection
 * controller.
 */
package msa.apps.podcastplayer.app;

import android.view.MotionEvent;
import android.view.View;

import msa.apps.ui.drogsortlistview.DragSortTouchHandler;

class DragTouchListener implements View.OnTouchListener
{
    final PlaylistFragment fragment;
    final DragSortTouchHandler touchHandler;

    DragTouchListener(PlaylistFragment fragment, DragSortTouchHandler touchHandler) {
        this.fragment = fragment;
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The drag handler gets every event first. When it does not consume one and no drag is
        // running, the selection controller decides. During a drag the selection controller never
        // sees the event.
        return touchHandler.onTouch(v, event) ||
                !touchHandler.isDragging() &&
                        fragment.selectionController.onTouch(v, event);
    }
}
