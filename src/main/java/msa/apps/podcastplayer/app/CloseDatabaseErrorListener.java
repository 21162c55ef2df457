/*
 * A button handler for a database error dialog, tied to a PodcastCategoryFragment. A click only
 * closes the dialog, with no restart and no data reset.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class CloseDatabaseErrorListener implements DialogInterface.OnClickListener {
    final PodcastCategoryFragment owner;

    CloseDatabaseErrorListener(PodcastCategoryFragment fragment) {
        owner = fragment;
    }

    /**
     * Closes the dialog whichever button was pressed; nothing else happens.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
