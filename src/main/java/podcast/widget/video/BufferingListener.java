/*
 * Records the player's latest buffered percentage on the view, then forwards the update to the
 * view's own buffering listener when one is set.
 */
package podcast.widget.video;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final MsaVideoView view;
    BufferingListener(MsaVideoView view) {
        this.view = view;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        view.bufferPercent = percent;
        if (view.bufferingListener != null) {
            view.bufferingListener.onBufferingUpdate(mp, percent);
        }
    }
}
