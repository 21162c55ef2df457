/*
 * Forwards a view click to the owning fragment's onViewClicked hook, printing any exception
 * instead of letting it escape the click.
 */
package msa.apps.podcastplayer.app;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final BaseListFragment owner;

    ButtonClickListener(final BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        try {
            owner.onViewClicked(view);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
