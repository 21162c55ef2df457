/*
 * Forwards player info events to the client listener; without one, it pauses the player when
 * buffering starts and restarts it when buffering ends.
 */
package podcast.widget.video;

import android.media.MediaPlayer;

class InfoListener implements MediaPlayer.OnInfoListener {
    final MsaVideoView view;

    InfoListener(MsaVideoView view) {
        this.view = view;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (view.infoListener != null) {
            view.infoListener.onInfo(mp, what, extra);
        } else if (view.mediaPlayer != null) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                view.mediaPlayer.pause();

            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                view.mediaPlayer.start();
            }
        }
        // Returns true whether or not the event was acted on.
        return true;
    }
}
