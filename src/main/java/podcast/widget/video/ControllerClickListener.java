/*
 * Toggles pause and resume on click, then shows the controller with a 3000 ms timeout so it stays
 * visible after the tap.
 */
package podcast.widget.video;

import android.view.View;

class ControllerClickListener implements View.OnClickListener {
    final MediaController controller;

    ControllerClickListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.doPauseResume();
        controller.show(3000);
    }
}
