/*
 * Message handler for the controller: message 1 hides it unless pinned, and message 2 refreshes
 * progress and reschedules itself.
 */
package podcast.widget.video;

import android.os.Handler;
import android.os.Message;

class ControllerHandler extends Handler {
    final MediaController controller;
    ControllerHandler(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message mesg) {
        switch (mesg.what) {
        case 1:
            if (!MediaController.pinned) {
                controller.hide();
            }
            break;
        case 2:
            long pos = controller.updateProgress();
            if (!controller.seeking && controller.showing) {
                Message msg = obtainMessage(2);
                // The delay lines the next tick up with the next whole second of position, e.g.
                // position 12345 ms gives 655 ms; ticks stop while seeking or hidden.
                sendMessageDelayed(msg, 1000 - (pos % 1000));
                controller.updatePauseButton();

            }
            break;
        }
    }
}
