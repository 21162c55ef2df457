package msa.apps.podcastplayer.app;

/**
 * Both completion callbacks call onPlayerStateChanged, whatever the result.
 */
class PlayerStateListener implements ProgressListener2
{
    final PlaylistFragment fragment;

    PlayerStateListener(PlaylistFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCompletedWithResult(boolean result) {
        fragment.onPlayerStateChanged();
    }

    @Override
    public void onCompleted() {
        fragment.onPlayerStateChanged();
    }
}
