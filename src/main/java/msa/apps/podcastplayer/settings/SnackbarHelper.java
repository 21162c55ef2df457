/*
 * Shows colored snackbars: show creates one on a view, tints its background by MessageType and
 * displays it. postMessage instead wraps the text, duration and type in a QueueItem and posts it
 * on the default EventBus, so callers that have no view can still send a message.
 */
package msa.apps.podcastplayer.settings;

import android.support.design.widget.Snackbar;
import android.view.View;

import msa.apps.podcastplayer.event.QueueItem;

public class SnackbarHelper {

    /**
     * Returns null for a null snackbar, so every style method accepts one and then does nothing.
     */
    private static View viewOf(Snackbar snackbar) {
        return (snackbar != null) ? snackbar.getView() : null;
    }

    private static void tintSnackbar(Snackbar snackbar, int tint) {
        View v = viewOf(snackbar);
        if (v != null) {
            v.setBackgroundColor(tint);
        }
    }

    public static void styleInfo(Snackbar snackbar) {
        int background = 0xFF2195F3; // blue
        tintSnackbar(snackbar, background);
    }

    public static void show(View view, String message, int duration, MessageType type) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        // A null type makes this switch throw NullPointerException before the snackbar is shown.
        switch (type) {
            case Info:
                styleInfo(snackbar);
                break;
            case Warning:
                styleWarning(snackbar);
                break;
            case Error:
                styleError(snackbar);
                break;
            case Confirm:
                styleConfirm(snackbar);
                break;
        }
        snackbar.show();
    }

    public static void postMessage(String message, int duration, MessageType type) {
        try {
            QueueItem item = new QueueItem(message, duration, type);
            de.greenrobot.event.EventBus.getDefault().post(item);
        } catch (Exception e) {
            // Any failure in creating or posting the item is printed, not thrown.
            e.printStackTrace();
        }
    }

    private static void styleWarning(Snackbar snackbar) {
        int background = 0xFFFFC107; // amber
        tintSnackbar(snackbar, background);
    }

    private static void styleError(Snackbar snackbar) {
        int background = 0xFFF44336; // red
        tintSnackbar(snackbar, background);
    }

    private static void styleConfirm(Snackbar snackbar) {
        int background = 0xFF4CAF50; // green
        tintSnackbar(snackbar, background);
    }
}
