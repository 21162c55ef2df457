/*
 * Drives seeking from the controller's discrete seek bar, whose progress is treated as thousandths
 * of the duration. b starts a drag: it keeps the controller shown for an hour, stops progress
 * ticks and, in auto-hide mode, mutes music. The three-argument a updates the time labels and, in
 * auto-hide mode, seeks live; the one-argument a seeks once otherwise, then restores sound, a 3000
 * ms timeout and progress ticks.
 */
package podcast.widget.video;

import android.media.AudioManager;
import android.view.View;

import msa.apps.podcastplayer.settings.TimeUtils;

import nls.apps.ui.discreteseekbar.DiscreteSeekBar;
import nls.apps.ui.discreteseekbar.h;

class SeekBarListener implements h {
    final MediaController controller;

    SeekBarListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void b(DiscreteSeekBar seekBar) {
        controller.seeking = true;
        controller.show(3600000);
        controller.handler.removeMessages(2);
        if (controller.autoHide) {
            controller.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        if (controller.outlineTextView != null) {
            controller.outlineTextView.setText("");
            controller.outlineTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Example: progress 250 with a 60000 ms duration gives 15000 ms.
            int newposition = (int) ((progress / 1000f) * controller.duration);
            String time = TimeUtils.formatDuration(newposition);
            if (controller.autoHide) {
                controller.player.setCurrentPosition(newposition);
            }
            if (controller.outlineTextView != null)
                controller.outlineTextView.setText(time);
            if (controller.currentTimeView != null)
                controller.currentTimeView.setText(time);
        }
    }

    @Override
    public void a(DiscreteSeekBar seekBar) {


        if (!controller.autoHide) {
            // Widening to long before multiplying avoids int overflow: 1000 times a 3600000 ms
            // duration is 3.6 billion.
            controller.player.setCurrentPosition((int) ((long) seekBar.a() * controller.duration / 1000));
        }
        if (controller.outlineTextView != null) {
            controller.outlineTextView.setText("");
            controller.outlineTextView.setVisibility(View.GONE);
        }
        controller.show(3000);

        controller.handler.removeMessages(2);
        // Unmuted every time, which undoes the mute that b sets when autoHide is on.
        controller.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        controller.seeking = false;
        // Ticks restart only after seeking is cleared, because the handler stops rescheduling
        // while seeking is true.
        controller.handler.sendEmptyMessageDelayed(2, 1000);
    }

}
