/*
 * Closes the episode description dialog when its button is tapped; the stored fragment is not used
 * by the click.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;

class DescriptionCloseListener implements DialogInterface.OnClickListener {
    final BaseListFragment owner;

    DescriptionCloseListener(final BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
