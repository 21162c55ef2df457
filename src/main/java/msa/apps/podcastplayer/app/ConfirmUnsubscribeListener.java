/*
 * The confirm handler of the unsubscribe dialog on PodcastInfoActivity. The dialog closes first,
 * then the activity removes the subscription.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class ConfirmUnsubscribeListener implements DialogInterface.OnClickListener {
    final PodcastInfoActivity activity;

    ConfirmUnsubscribeListener(final PodcastInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Dismisses first, then unsubscribes, whichever dialog button was pressed.
        dialog.dismiss();
        // unsubscribe runs on the thread that delivered the click.
        activity.unsubscribe();
    }
}
