/*
 * Callback given to a refresh on behalf of a PlaylistFragment. The result value is not used.
 */
package msa.apps.podcastplayer.app;

/**
 * Both completion callbacks call stopRefreshing, whatever the result.
 */
class PlayerStateListener implements RefreshCallback
{
    final PlaylistFragment fragment;

    PlayerStateListener(PlaylistFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCompletedWithResult(boolean result) {
        fragment.stopRefreshing();
    }

    @Override
    public void onCompleted() {
        fragment.stopRefreshing();
    }
}
