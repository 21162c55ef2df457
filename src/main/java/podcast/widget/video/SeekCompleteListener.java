/*
 * Passes the player's seek-complete event straight to the view's client listener, if one is set,
 * without changing any state.
 */
package podcast.widget.video;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final MsaVideoView view;

    SeekCompleteListener(MsaVideoView view) {
        this.view = view;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (view.seekCompleteListener != null) {
            view.seekCompleteListener.onSeekComplete(mp);
        }
    }
}
