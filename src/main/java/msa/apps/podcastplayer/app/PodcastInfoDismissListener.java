/*
 * Dismisses a dialog shown by PodcastInfoActivity when its button is tapped; the stored activity
 * reference is not used by the click.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class PodcastInfoDismissListener implements DialogInterface.OnClickListener {
    final PodcastInfoActivity activity;

    PodcastInfoDismissListener(final PodcastInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
