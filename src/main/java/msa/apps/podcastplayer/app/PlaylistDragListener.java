package msa.apps.podcastplayer.app;

import msa.apps.ui.drogsortlistview.DragStateListener;

/**
 * Keeps refresh and the fragment's isDragging flag paired with the drag state. A started drag
 * disables refresh and sets the flag, and a stopped drag reverses both. The dragged index is
 * ignored.
 */
class PlaylistDragListener implements DragStateListener
{
    final PlaylistFragment fragment;

    PlaylistDragListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDragStarted(int i) {
        fragment.setRefreshEnabled( false);
        fragment.isDragging = true;
    }

    @Override
    public void onDragStopped() {
        fragment.setRefreshEnabled( true);
        fragment.isDragging = false;
    }
}
